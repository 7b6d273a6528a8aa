// Stand-in for the Umeng share SDK (not served here): the share platforms the app names, with the
// words the share board shows for them.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Just five; Umeng's enum lists many more.
     */
    QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
