/*
 * Shows a screen of category pages, one per category, and loads that category list from a server.
 * onCreate works out the title and URLs from the launch intent, gives the view pager an empty
 * CategoryPagerAdapter, then requests the categories. A successful reply fills the adapter and
 * binds the tab indicator to the pager. The Launcher companion starts the screen with a title
 * extra.
 */
package com.norvonix.partner.activity.optemplate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.norvonix.common.view.PageSlidingIndicator
import com.norvonix.common.view.ViewPagerFixed
import com.norvonix.common.view.banner.CommonNavigationBar
import com.norvonix.partner.BaseActivity
import com.norvonix.partner.R
import com.norvonix.partner.adapter.CategoryPagerAdapter
import com.norvonix.partner.bean.CategoryBaokuanBean
import com.norvonix.partner.config.ApiUrls
import com.norvonix.partner.framework.http.HttpClient
import com.norvonix.partner.framework.http.callback.ResponseCallback
import com.norvonix.partner.util.ToastUtil

class CategoryStyleOneActivity : BaseActivity() {
    /**
     * Comes from the launch extra, or else a default title; an op_style of "baokuan" overrides
     * both.
     */
    private var title: String? = null
    private var mAdapter: CategoryPagerAdapter? = null
    /**
     * Returned as-is by getUrl; the "baokuan" style sets it to the same value.
     */
    private var rexiaoUrl = "http://api.shop.example/api/optemplate/v1/rexiao"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenContentView(R.layout.activity_secondcategory, true)

        if (intent.hasExtra(Launcher.extraTitleKey)) {
            title = intent.getStringExtra(Launcher.extraTitleKey)
        } else {
            title = "爆款榜单"
        }


        // The "baokuan" style also replaces the hot-deal category URL with ApiUrls.categoryUrl
        // before any request is made.
        if (intent.hasExtra("op_style")) {
            if ("baokuan" == intent.getStringExtra("op_style")) {
                title = "爆款榜单"
                rexiaoUrl = "http://api.shop.example/api/optemplate/v1/rexiao"
                categoryUrl = ApiUrls.categoryUrl
            }
        }

        // The adapter must exist before fetchCategories runs, because the success callback
        // dereferences mAdapter with !!.
        setupViewPager()
        fetchCategories()
    }

    private fun setupViewPager() {
        val navigationBar = findViewById<CommonNavigationBar>(R.id.secondcategory_commonnavigationbar)!!
        navigationBar.setTitle(title!!)
        mAdapter = CategoryPagerAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPagerFixed>(R.id.secondcategory_viewpager)!!
        viewPager.adapter = mAdapter
    }


    /**
     * This initializer runs at construction, before onCreate, so the op_style check can overwrite
     * it.
     */
    private var categoryUrl =
        ApiUrls.hotDealCategoryUrl

    private fun fetchCategories() {
        // With an empty URL, no request is sent and the pager keeps zero pages.
        if (!TextUtils.isEmpty(categoryUrl)) {
            showLoadingDialog()
            HttpClient.with(activityContext)
                .get().url(categoryUrl)
                .execute(object : ResponseCallback<CategoryBaokuanBean>() {
                    override fun onSuccess(code: Int, response: CategoryBaokuanBean) {
                        dismissLoadingDialog()
                        // Only code 200 fills the pages; any other success code just closes the
                        // dialog.
                        if (200 == code) {
                            mAdapter!!.setData(response.results!!)
                            val indicator =
                                findViewById<PageSlidingIndicator>(R.id.secondcategory_pageslidingindicator)!!
                            val pager = findViewById<ViewPagerFixed>(R.id.secondcategory_viewpager)
                            // The indicator is bound only once the adapter holds data, so its tabs
                            // come from the loaded category names.
                            indicator.setViewPager(pager)
                        }
                    }

                    override fun onFailure(code: Int, error: String) {
                        dismissLoadingDialog()
                        ToastUtil.getInstance().show(activityContext, error)
                    }
                })
        }
    }

    fun getUrl(): String {
        return rexiaoUrl
    }

    companion object Launcher {
        private var titleKey = "title"
        val extraTitleKey: String
            get() = titleKey

        fun start(context: Context, title: String) {
            val intent = Intent()
            intent.putExtra(extraTitleKey, title)
            intent.setClass(context, CategoryStyleOneActivity::class.java)
            context.startActivity(intent)
        }
    }
}
