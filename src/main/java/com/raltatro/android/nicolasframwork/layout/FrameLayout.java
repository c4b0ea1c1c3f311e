/*
 * LinearLayout subclass that keeps its Context and offers empty lifecycle, data and menu hooks for
 * subclasses to override. Its showToastMsg helpers pass that Context to ToastUtils.
 */
package com.raltatro.android.nicolasframwork.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.raltatro.android.nicolasframwork.utils.ToastUtils;

public class FrameLayout extends LinearLayout {
	/**
	 * Kept so the toast helpers and subclasses can use the Context without calling getContext.
	 */
	protected Context context;

	public FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FrameLayout(Context context) {
		super(context);
		this.context = context;
	}

	public void initLayout() {
		// 初始化视图
	}

	public void initHeaderTips(View headView) {
		// 初始化视图
	}

	public void initView(String argus) {
		// 根据参数初始化视图，由子类实现
	}

	/**
	 * 
	 * breakImage: 设置图片，由子类实现<br/>
	 * 
	 */
	public void breakImage() {
	}

	/**
	 * 
	 * dataBreak:卸载数据，由子类实现<br/>
	 * 
	 */
	public void dataBreak() {

	}
	/**
	 * 
	 * dataRecover:恢复视图的一些数据<br/>
	 * 
	 */
	public void dataRecover() {

	}

	/**
	 * dataLoad: 加载数据<br/>
	 * 
	 */
	public void dataLoad() {
		// 更新数据
	}

	/**
	 * By default returns false for every request and result code.
	 */
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;

	}

	/**
	 * 
	 * onOptionsItemSelected:menu被选中<br/>
	 * 
	 * @param item
	 */
	public void onOptionsItemSelected(final MenuItem item) {
		// menu被选中

	}

	/**
	 * 
	 * onCreateOptionsMenu:Menu Create<br/>
	 * 
	 * @param menu
	 */
	public void onCreateOptionsMenu(Menu menu) {
		// menu被创建

	}

	/**
	 * 
	 * onDestroy:销毁当前视图<br/>
	 * 
	 */
	public void onDestroy() {
		// 销毁视图
	}

	/**
	 * Takes text; the int overload below takes a string resource id instead.
	 */
	protected void showToastMsg(String textContent) {

		ToastUtils.showMessage(context, textContent);
	}

	/**
	 * Passes the duration through unchanged to ToastUtils.
	 */
	protected void showToastMsg(String textContent, int duration) {
		ToastUtils.showMessage(context, textContent,duration);

	}

	protected void showToastMsg(int msgTxt) {

		ToastUtils.showMessage(context, msgTxt);
	}
}
