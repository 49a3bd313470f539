package cn.com.syrabex.tripbus.ui

/**
 * View side of a contract: takes its presenter and shows its messages.
 */
interface BaseView<P> {
    /**
     * The view keeps its presenter; P is the matching presenter type.
     */
    fun setPresenter(presenter: P)

    fun showToast(message: String)
}
