/*
 * Base for list presenters that report results through callbacks. Subclasses implement refreshList
 * and loadMoreList, then report to the listener that setListener stored in a protected field.
 */
package com.baijiahulian.android.base.presenter;

import com.baijiahulian.android.base.exceptions.NetworkException;

import java.util.List;

public abstract class SimpleListPresenter<Model> implements BasePresenter {
	
	public interface ListPresenterListener<Model>
	{
		void onRefreshList(List<Model> list);
		
		void onRefreshError(NetworkException error);
		
		void onLoadMoreList(List<Model> list);
		
		void onLoadMoreError(NetworkException error);
	}
	
	/**
	 * Stays null until setListener is called, so any callback made before then has no target.
	 */
	protected ListPresenterListener<Model> mListener;
	
	/**
	 * 设置 ListPresenter 返回的监听器
	 */
	public void setListener(ListPresenterListener<Model> listener)
	{
		mListener = listener;
	}
	
	/**
	 * 刷新列表，刷新完成或者出现错误应当回调相应的返回监听器
	 */
	public abstract void refreshList();
	
	/**
	 * 获取列表后面的数据，加载更多数据完成或者出现错误应当回调相应的返回监听器
	 */
	public abstract void loadMoreList();

}
