/*
 * Callbacks an adapter calls when a message is selected or deselected.
 */
package cc.mivito.wangyizb.utils;

import cc.mivito.wangyizb.model.MessageBean;

/**
 * 消息多选：返回 true 时界面跟着改变
 */
public interface ChoseMessageListener {

	boolean onSelected(MessageBean message);

	boolean onCancelSelect(MessageBean message);
}
