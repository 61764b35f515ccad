/*
 * Callbacks an adapter calls when a recording is selected or deselected.
 */
package cc.mivito.wangyizb.utils;

import cc.mivito.wangyizb.model.VideoBean;

/**
 * 录像多选：返回 true 时界面跟着改变
 */
public interface ChoseVideoListener {

	boolean onSelected(VideoBean video);

	boolean onCancelSelect(VideoBean video);
}
