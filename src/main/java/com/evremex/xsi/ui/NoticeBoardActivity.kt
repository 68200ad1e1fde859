/*
 * Shows a notice board page inside the content container supplied by BasePageActivity, and
 * provides the page title, subtitle and the ids of the drawer and bottom navigation items.
 * onCreate inflates the page layout into contentContainer, binds four views, then calls
 * fetchNoticeBoard. That method runs the request on the IO dispatcher and switches to Main to
 * toggle the progress bar, the notice card and the empty view. refreshData repeats the same fetch,
 * so every load starts again from the loading state.
 */
package com.evremex.xsi.ui

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.evremex.xsi.R
import com.evremex.xsi.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 公告板页面
 *
 * 功能：显示用户公告内容的页面
 */
class NoticeBoardActivity : BasePageActivity() {

    // 标题栏
    override fun getTitleText(): String = "Notice Board"
    override fun getSubtitle(): String = "Important announcements"
    override fun getDrawerNavId(): Int = R.id.nav_notice
    override fun getBottomNavId(): Int = R.id.bottom_home

    // 视图组件
    lateinit var tvNoticeContent: TextView
    lateinit var progressBar: ProgressBar
    lateinit var emptyView: LinearLayout
    lateinit var noticeCard: View


    /**
     * 获取公告内容
     *
     * 异步流程：
     * 1. 显示 ProgressBar
     * 2. 隐藏 noticeCard 和 emptyView（空状态视图）
     * 3. 在 lifecycleScope 协程中（IO 线程）执行网络请求
     * 4. 收到响应后（主线程）：
     *    - 隐藏 ProgressBar
     *    - 如果是成功响应：
     *        * 从 response.body() 获取数据对象
     *        * 如果 success = true：
     *            - 从 data.noticeBoard 获取公告内容
     *            - 如果内容不为空白：
     *                * 按 HTML 解析内容并显示
     *                * noticeCard.visibility = View.VISIBLE
     *                * emptyView.visibility = View.GONE
     *            - 如果内容为空白：
     *                * noticeCard.visibility = View.GONE
     *                * emptyView.visibility = View.VISIBLE
     *        * 如果 success = false：
     *            - 显示 emptyView（服务器返回失败）
     *    - 如果不是成功响应：
     *        - 显示 emptyView（请求失败）
     * 5. 如果发生异常：
     *    - 隐藏 ProgressBar
     *    - 显示 emptyView
     *    - 显示错误 Toast
     *
     */
    fun fetchNoticeBoard() {
        // Resetting to the loading state first means a refresh never leaves old notice text or an
        // old empty view showing while the request is in flight.
        progressBar.visibility = View.VISIBLE
        noticeCard.visibility = View.GONE
        emptyView.visibility = View.GONE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The notice text is taken from the getContact response, which is called here with
                // an empty parameter map.
                val response = RetrofitClient.apiService.getContact(emptyMap())
                // View changes must happen on the main thread, so result handling switches back
                // from IO before touching any view.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE

                    if (response.isSuccessful) {
                        val apiResponse = response.body()
                        if (apiResponse != null && apiResponse.success) {
                            val noticeData = apiResponse.data
                            // A missing data object and a null noticeBoard both become an empty
                            // string, which the blank check below sends to the empty view.
                            val noticeText = noticeData?.noticeBoard ?: ""
                            // Whitespace-only text such as "  " counts as blank, so it shows the
                            // empty view rather than an empty card.
                            if (!noticeText.isBlank()) {
                                // The two-argument fromHtml overload exists only from API 24 (N).
                                // Older devices fall back to the one-argument form.
                                val displayText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(noticeText, Html.FROM_HTML_MODE_LEGACY)
                                } else {
                                    Html.fromHtml(noticeText)
                                }
                                tvNoticeContent.text = displayText
                                tvNoticeContent.visibility = View.VISIBLE
                                noticeCard.visibility = View.VISIBLE
                                emptyView.visibility = View.GONE
                            } else {
                                noticeCard.visibility = View.GONE
                                emptyView.visibility = View.VISIBLE
                            }
                        } else {
                            // noticeCard is still hidden from the reset at the start, so on these
                            // failure paths only the empty view needs to be shown.
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        emptyView.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // An exception from the request or from handling the response gets the same empty
                // view as a failed response, plus a toast.
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                    showToast("Failed to load notice board")
                }
            }
        }
    }

    /**
     * 页面创建时调用
     * 1. 调用父类的 onCreate
     * 2. 创建公告页面的根视图并添加到容器
     * 3. 通过 findViewById 获取各个子视图的引用
     * 4. 加载公告内容（调用 fetchNoticeBoard）
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The page is built only when the base class provides a container.
        val container: ViewGroup? = contentContainer
        if (container != null) {
            // Clears whatever the container already held, so the notice page becomes its only
            // child.
            container.removeAllViews()

            // Passing false leaves the inflated view unattached, so addView below adds it exactly
            // once while it still gets the container's layout params.
            val pageView = LayoutInflater.from(this).inflate(
                R.layout.activity_notice_board,
                container,
                false
            )
            container.addView(pageView)

            tvNoticeContent = pageView.findViewById(R.id.tvNoticeContent)
            progressBar = pageView.findViewById(R.id.progressBar)
            emptyView = pageView.findViewById(R.id.emptyView)
            noticeCard = pageView.findViewById(R.id.noticeCard)
        }

        fetchNoticeBoard()
    }

    /**
     * 刷新数据
     * 调用父类的 refreshData
     * 调用 fetchNoticeBoard 重新获取公告内容
     */
    override fun refreshData() {
        // The base refresh runs first, then the notice is fetched again from the loading state.
        super.refreshData()
        fetchNoticeBoard()
    }
}
