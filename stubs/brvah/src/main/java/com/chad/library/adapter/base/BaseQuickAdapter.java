// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): only the members this app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public interface OnItemClickListener { void onItemClick(BaseQuickAdapter adapter, View view, int position); }
    public interface OnItemChildClickListener { void onItemChildClick(BaseQuickAdapter adapter, View view, int position); }
    public interface RequestLoadMoreListener { void onLoadMoreRequested(); }

    private static final int TYPE_DATA = 0;
    private static final int TYPE_EMPTY = 0x10000555;

    protected Context mContext;
    private final int layoutResId;
    protected List<T> mData = new ArrayList<>();
    private int emptyLayoutResId;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean loadMoreEnded;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    /** Keeps the given list (not a copy); null means empty. Load-more may fire again afterwards. */
    public void setNewData(List<T> newData) {
        mData = newData == null ? new ArrayList<>() : newData;
        loading = false;
        loadMoreEnded = false;
        notifyDataSetChanged();
    }

    public void setEmptyView(int layoutResId) {
        emptyLayoutResId = layoutResId;
        notifyDataSetChanged();
    }

    private boolean showsEmpty() { return emptyLayoutResId != 0 && mData.isEmpty(); }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setOnLoadMoreListener(listener);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loading = false;
        loadMoreEnded = false;
    }

    public void loadMoreComplete() { loading = false; }

    public void loadMoreEnd() { loading = false; loadMoreEnded = true; }

    public void loadMoreFail() { loading = false; }

    public boolean isLoadMoreEnable() { return loadMoreListener != null; }

    public boolean isLoading() { return loading; }

    public void setOnItemClickListener(OnItemClickListener l) { onItemClickListener = l; }
    public OnItemClickListener getOnItemClickListener() { return onItemClickListener; }
    public void setOnItemChildClickListener(OnItemChildClickListener l) { onItemChildClickListener = l; }
    public OnItemChildClickListener getOnItemChildClickListener() { return onItemChildClickListener; }

    public View getViewByPosition(int position, int viewId) {
        if (recyclerView == null) return null;
        RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(position);
        return h instanceof BaseViewHolder ? ((BaseViewHolder) h).getView(viewId) : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        if (recyclerView == null) recyclerView = rv;
        if (mContext == null) mContext = rv.getContext();
    }

    /**
     * Unlike BRVAH 2.x, this stub counts no header, footer or load-more row. Load-more starts when
     * the last data row is bound, and loadMoreFail shows no failure row, so a retry waits for that
     * row to be bound again.
     */
    @Override
    public int getItemCount() { return showsEmpty() ? 1 : mData.size(); }

    @Override
    public int getItemViewType(int position) { return showsEmpty() ? TYPE_EMPTY : TYPE_DATA; }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        int res = viewType == TYPE_EMPTY ? emptyLayoutResId : layoutResId;
        // This stub always creates a plain BaseViewHolder and casts it, whereas BRVAH 2.x
        // instantiates the subclass K by reflection.
        BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(mContext).inflate(res, parent, false));
        holder.adapter = this;
        if (viewType != TYPE_EMPTY) {
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(this, v, pos);
                }
            });
        }
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY) return;
        convert(holder, mData.get(position));
        if (position == mData.size() - 1 && loadMoreListener != null && !loading && !loadMoreEnded) {
            loading = true;
            RequestLoadMoreListener l = loadMoreListener;
            View host = recyclerView != null ? recyclerView : holder.itemView;
            host.post(l::onLoadMoreRequested);
        }
    }
}
