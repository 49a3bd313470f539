package cn.com.syrabex.tripbus.ui

/**
 * Presenter side of a contract; start is the presenter's entry point.
 */
interface BasePresenter {
    /**
     * The one call the contract requires of every presenter.
     */
    fun start()
}
