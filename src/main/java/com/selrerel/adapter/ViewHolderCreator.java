/*
 * Factory that produces BannerHolder instances for banner pages.
 */
package com.selrerel.adapter;

/**
 * VH 创建器
 */
public interface ViewHolderCreator<VH extends BannerHolder> {
    VH createViewHolder();
}
