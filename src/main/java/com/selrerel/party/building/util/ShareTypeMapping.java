/*
 * Maps five sharing platforms to branch numbers 1 to 5 through a static int array indexed by
 * SHARE_MEDIA ordinal.
 */
package com.selrerel.party.building.util;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享平台到分支序号的映射
 */
public final class ShareTypeMapping {
    /**
     * The array is sized to every SHARE_MEDIA value. Platforms not set in the static block keep 0,
     * so a lookup for them matches none of 1 to 5.
     */
    public static final int[] $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA = new int[SHARE_MEDIA.values().length];

    static {
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.QQ.ordinal()] = 1;
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.QZONE.ordinal()] = 2;
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.WEIXIN.ordinal()] = 3;
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.WEIXIN_CIRCLE.ordinal()] = 4;
        $SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA[SHARE_MEDIA.SINA.ordinal()] = 5;
    }
}
