/*
 * Overlay that covers its content with an image, a title and a message for empty, network-error or
 * server-error states. The inner layout is inflated at construction but attached only when this
 * view finishes inflating from XML, where it is hidden and brought above the XML children. The
 * show methods fill in the views, record the error type and make the overlay visible; a click on
 * it calls the retry listener, hiding the overlay first unless the recorded type is TYPE_NO_DATA.
 * The visible flag is shared by show, hide and the two animation listener classes.
 */
package com.selrerel.widget;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrerel.R;

/**
 * 功能：错误时的显示
 */

public class LoadErrorView extends FrameLayout {

    /**
     * Type codes accepted by showType; only TYPE_NO_DATA changes how a retry click behaves.
     */
    public static final int TYPE_NO_DATA = 1;
    public static final int TYPE_NET_ERROR = 404;
    public static final int TYPE_SERVER_ERROR = 503;

    //根布局
    private View rootView;
    //内部图片
    private AppCompatImageView errorImage;
    //标题文字
    private TextView titleText;
    //内部文字
    private TextView infoText;
    //显示类型
    private int errorType;
    //重试监听
    private RetryListener retryListener;
    private Animator animator;
    /**
     * Last requested visibility, read by the animation listeners to decide whether to show or
     * remove the layout.
     */
    private boolean visible;

    public LoadErrorView(Context context) {
        this(context, null);
    }

    public LoadErrorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // Inflated with no parent, so it is not part of this view until onFinishInflate adds it,
        // which runs only when this view is inflated from XML.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_load_error_view, null);
        errorImage = rootView.findViewById(R.id.load_error_img);
        titleText = rootView.findViewById(R.id.load_error_title);
        infoText = rootView.findViewById(R.id.load_error_info);
    }

    /**
     * 添加完布局
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added last, hidden at once so content shows by default, then raised above the children
        // declared in XML.
        addView(rootView);
        hide();
        rootView.bringToFront();
    }

    /**
     * 默认显示对象
     */
    public LoadErrorView showType(int type) {
        try {
            // An unknown type matches no case: the old image and text stay, yet the type is still
            // recorded and the overlay shown.
            switch (type) {
                case TYPE_NO_DATA:
                    errorImage.setImageResource(R.drawable.ic_no_data);
                    titleText.setText("暂无数据");
                    infoText.setText("您可以先浏览其他页面哦");
                    break;
                case TYPE_NET_ERROR:
                    errorImage.setImageResource(R.drawable.ic_net_error);
                    titleText.setText("请求出错");
                    infoText.setText("当前网络不可用，请检查您的网络设置\n" +
                                     "点击屏幕刷新");
                    break;

                case TYPE_SERVER_ERROR:
                    errorImage.setImageResource(R.drawable.ic_re_error);
                    titleText.setText("页面出错");
                    infoText.setText("服务器开小差啦～，请稍后刷新重试");
                    break;
            }
            this.errorType = type;
            show();
        } catch (Exception ex) {
            System.out.printf("loadError" + ex.getMessage());
        }
        return this;
    }

    private LoadErrorView show() {
        // The flag is set first so the check that follows always passes and the layout becomes
        // visible.
        this.visible = true;
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public LoadErrorView hide() {
        // Same pattern as show: the flag goes false and the layout is removed from layout with
        // GONE.
        this.visible = false;
        if (!visible) {
            rootView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 功能待开发
     */
    public LoadErrorView showDeveloping(@DrawableRes int errorImg) {
        try {
            // Recorded as TYPE_NO_DATA so a retry click leaves the overlay on screen.
            this.errorType = LoadErrorView.TYPE_NO_DATA;
            show();
            titleText.setText(R.string.developing);
            errorImage.setImageResource(errorImg);
            infoText.setText("您可以先浏览其他页面哦");
        } catch (Exception ex) {
            System.out.printf("loadError" + ex.getMessage());
        }
        return this;
    }

    /**
     * 显示网络错误
     */
    public LoadErrorView showNetError(String msg, @DrawableRes int errorImg) {
        try {
            // As TYPE_NET_ERROR, a later retry click hides the overlay before calling the
            // listener.
            this.errorType = LoadErrorView.TYPE_NET_ERROR;
            show();
            errorImage.setImageResource(errorImg);
            titleText.setText("请求出错");
            infoText.setText(msg);
        } catch (Exception ex) {
            System.out.printf("loadError" + ex.getMessage());
        }
        return this;
    }

    /**
     * 显示内容
     */
    public LoadErrorView showMessage(String msg) {
        try {
            // Leaves errorType and the title unchanged, so both keep whatever an earlier call set.
            show();
            errorImage.setImageResource(R.drawable.ic_no_data);
            infoText.setText(msg);
        } catch (Exception ex) {
            System.out.printf("loadError" + ex.getMessage());
        }
        return this;
    }

    /**
     * 显示自定义错误界面
     */
    public LoadErrorView showCustomError(int image, String title, String error) {
        try {
            // Also recorded as TYPE_NO_DATA, so retrying keeps this custom screen visible.
            this.errorType = LoadErrorView.TYPE_NO_DATA;
            show();
            errorImage.setImageResource(image);
            titleText.setText(title);
            infoText.setText(error);
        } catch (Exception ex) {
            System.out.printf("loadError" + ex.getMessage());
        }
        return this;
    }

    public LoadErrorView setRetryListener(RetryListener listener) {
        this.retryListener = listener;
        // Binds the click on every call, replacing any earlier click listener on the inner layout.
        bindRetryClick();
        return this;
    }

    /**
     * 设置重试监听
     */
    private LoadErrorView bindRetryClick() {
        // The whole inner layout is the click target, so a tap anywhere on the overlay triggers a
        // retry.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != retryListener) {
                    // Error screens hide before retrying so the content can reload beneath; the
                    // no-data screen stays until the caller hides it. A null listener makes the
                    // click do nothing.
                    if (errorType != TYPE_NO_DATA) {
                        hide();
                        retryListener.onRetry();
                    } else {
                        retryListener.onRetry();
                    }
                }
            }
        });
        return this;
    }

    /**
     * 错误操作接口监听器
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * Shows the layout when an animation starts and removes it when one ends, each only if the
     * visible flag calls for it.
     */
    private class AnimationVisibilityListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            if (visible) {
                rootView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!visible) {
                rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Animator counterpart of the listener above, with the same start and end rules; cancel and
     * repeat change nothing.
     */
    private class AnimatorVisibilityListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            if (visible) {
                rootView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!visible) {
                rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
