package com.norvonix.partner.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.norvonix.partner.activity.optemplate.CategoryFragment
import com.norvonix.partner.bean.Category
import com.norvonix.partner.bean.CategoryBaokuanBean

class CategoryPagerAdapter(private val fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    private var listData: List<CategoryBaokuanBean.ResultsBean>? = ArrayList()
    /**
     * Adds one fragment per category in list order, so fragment positions match listData
     * positions. The fragments of earlier data leave the manager first, so no position finds the
     * page of a previous category under its tag.
     */
    fun setData(data: List<CategoryBaokuanBean.ResultsBean>) {
        listData = data
        if (fragments.isNotEmpty()) {
            val transaction = fragmentManager.beginTransaction()
            for (fragment in fragments) {
                transaction.remove(fragment)
            }
            transaction.commitNowAllowingStateLoss()
            fragments.clear()
        }
        // An empty list replaces the data and adds no fragments.
        if (listData != null && listData!!.isNotEmpty()) {
            for (i in listData!!.indices) {
                val bean = Category.CategoryBean()
                bean.category_id = listData!![i].category_id
                bean.title = listData!![i].category_name
                fragments.add(CategoryFragment.newInstance(bean))
            }
        }
        notifyDataSetChanged()
    }


    private val fragments = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment? {
        return fragments[position]
    }

    /**
     * The page count follows listData, not the fragments list.
     */
    override fun getCount(): Int {
        return listData!!.size
    }

    /**
     * Pages of earlier data are dropped on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return if (fragments.contains(`object`)) POSITION_UNCHANGED else POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return listData!![position].category_name
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Fragment {
        return instantiateFragment(container, position)
    }

    // Pages are hidden rather than removed, so their fragments stay alive; those of earlier data
    // were already removed by setData and are left alone.
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        if (fragments.contains(fragment)) {
            // commitAllowingStateLoss lets this run after the state has been saved, without throwing.
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss()
        }
    }


    fun instantiateFragment(container: ViewGroup, position: Int): Fragment {
        // The base adapter reuses a fragment still attached, so it must be shown again after
        // destroyItem hid it.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
        return fragment
    }
}
