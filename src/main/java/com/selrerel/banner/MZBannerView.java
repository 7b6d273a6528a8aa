/*
 * A RelativeLayout that holds one full-size ViewPager, whose pages a private PagerAdapter builds
 * from a data list and a holder factory. Auto-advance runs on a main-thread Handler: start posts
 * loopRunnable, which moves one page forward, wraps from the last page to the first, and reposts
 * itself while playing is true. pause clears the flag and removes pending posts, and detaching
 * from the window calls pause so no callback outlives the view.
 */
package com.selrerel.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrerel.adapter.BannerHolder;
import com.selrerel.adapter.ViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 * 每页由 ViewHolderCreator 创建的 BannerHolder 生成视图并绑定数据；start 后自动翻页，pause 停止。
 */
public class MZBannerView extends RelativeLayout {

    // 自动翻页间隔
    private static final long DELAY = 3000;

    private final ViewPager viewPager;
    /**
     * Bound to the main looper, so the page changes in loopRunnable run on the UI thread whichever
     * thread start is called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing = false;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            // Ends the chain instead of reposting when paused, when no adapter is set, or when the
            // list is empty. The empty check also keeps the modulo below from dividing by zero.
            // Once ended, only another start resumes it.
            if (!playing || adapter == null || adapter.getCount() == 0) {
                return;
            }
            // With 3 pages, item 2 moves to (2+1)%3 = 0, wrapping back to the first page.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
            handler.postDelayed(this, DELAY);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MZBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置数据，每页一条
     */
    public <T, VH extends BannerHolder<T>> void setPages(List<T> data, ViewHolderCreator<VH> creator) {
        viewPager.setAdapter(new BannerPagerAdapter<>(data, creator));
    }

    /**
     * 开始自动翻页
     */
    public void start() {
        // Cancelling first means a second start cannot leave two loops posted, which would advance
        // twice per interval.
        pause();
        playing = true;
        handler.postDelayed(loopRunnable, DELAY);
    }

    /**
     * 停止自动翻页
     */
    public void pause() {
        playing = false;
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }

    private static class BannerPagerAdapter<T, VH extends BannerHolder<T>> extends PagerAdapter {
        private final List<T> data;
        private final ViewHolderCreator<VH> creator;

        BannerPagerAdapter(List<T> data, ViewHolderCreator<VH> creator) {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            this.data = data == null ? new ArrayList<T>() : data;
            this.creator = creator;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its root view, the value instantiateItem returns.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Every instantiation makes a new holder and view. Nothing is reused, and destroyItem
            // only removes the view from the container.
            VH holder = creator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.bindView(container.getContext(), position, data.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
