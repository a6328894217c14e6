/*
 * Lists the archives of one archive type, taken from the PaperInfo passed in the launching intent
 * under paper_item, as a paged pull-to-refresh list. onCreate reads that extra and sets up the
 * list. Only when the extra is present does it wire the loading listener and start page 1 through
 * initData. loadPapers sends an encrypted request built from the login token and the PaperInfo
 * ids. The decrypted reply is appended to the shared items list by showItems or reported by
 * showErrorMessage, and both steer pageIndex and noMore. The toolbar's more item opens
 * PaperTypeActivity.
 */
package com.obtanor.juhan.paper;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.BaseActivity;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.decoration.DividerItemDecoration;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xrecyclerview.XRecyclerView;
import com.obtanor.sdk.xutil.ApiUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class PaperListActivity extends BaseActivity {

	// 档案列表项控件
	private XRecyclerView recyclerView;

	// 分割线控件
	private DividerItemDecoration itemDecoration;

	// 列表数据源
	private List<PaperItem> items;

	// 档案列表适配器
	private PaperListAdapter adapter;

	// 更多菜单项
	private MenuItem moreMenuItem;

	// 刷新延时
	private int refreshDelay = 1000;

	// 页索引
	private int pageIndex = 1;

	// 是否没有更多数据
	private boolean noMore = false;

	// 更多菜单可见性
	private boolean moreMenuVisible = true;

	// 档案信息
	private PaperInfo paperInfo;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// initData creates the list the adapter is built over. It runs only when paperInfo is set,
		// so without the extra items stays null.
		items = new ArrayList<PaperItem>();

		pageIndex = 1;

		// 加载档案列表
		loadPapers();
	}


	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 档案信息
		if (paperInfo == null) {
			// 设置工具栏
			setupToolbarById(
				R.id.toolbar,
				"档案列表",
				true);
		} else {
			// 设置工具栏
			setupToolbarById(
				R.id.toolbar,
				paperInfo.getBizTypeName(),
				true);
		}

		// 获取档案表视图
		recyclerView = this.findViewById(R.id.rv_paper);
		// A missing list view leaves the screen without a list. setListListener still uses
		// recyclerView afterwards.
		if (recyclerView != null) {
			// 新建布局管理器
			LinearLayoutManager layoutManager = new LinearLayoutManager(
				this);

			// 设置布局管理器为垂直列表
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

			layoutManager.setSmoothScrollbarEnabled(true);

			// 启用布局管理器
			recyclerView.setLayoutManager(layoutManager);

			// 如果分割线为空
			if (itemDecoration == null) {
				// 新建分割线对象
				itemDecoration = new DividerItemDecoration(
					this,
					1,
					60.0F);
			}

			// 启用分割线
			recyclerView.addItemDecoration(itemDecoration);

			// 启用固定尺寸
			recyclerView.setHasFixedSize(true);

			// 禁用嵌套
			recyclerView.setNestedScrollingEnabled(false);

			// 设置刷新进度风格
			recyclerView.setRefreshProgressStyle(-1);

			// 设置加载进度风格
			recyclerView.setLoadingMoreProgressStyle(-1);
		}
	}

	/**
	 * 设置列表加载监听器
	 */
	private void setListListener() {

		// 为档案表设置加载监听器
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

				// Page and flag are reset at once. The shared list is emptied and reloaded only
				// after refreshDelay (1000 ms), so old rows stay on screen meanwhile.
				pageIndex = 1;

				noMore = false;

				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						// 清空数据集
						items.clear();

						// 重新加载档案
						loadPapers();
					}

				}, refreshDelay);
			}

			@Override
			public void onLoadMore() {
				// Once an empty page has set noMore, the index stops advancing and load-more
				// requests the same page again.
				if (!noMore) {
					pageIndex++;
				}
				loadPapers();
			}
		});
	}

	/**
	 * 加载档案
	 */
	private void loadPapers() {
		// 登录令牌
		if (loginToken == null || paperInfo == null) {
			// Both the login token and paperInfo are required; otherwise only a toast appears and
			// no request is made.
			showToast("缺少请求参数");

			return;
		}

		try {
			// 请求档案列表
			PaperRequest request = new PaperRequest();
			// The original company id is sent alongside the company id. Type and business type
			// come from the PaperInfo extra, so every page of this screen targets the same type.
			request.setOriginalCompanyId(loginToken.getOriginalCompanyId());
			request.setCompanyId(loginToken.getCompanyId());
			request.setUserId(loginToken.getUserId());
			request.setTypeId(paperInfo.getTypeId());
			request.setBizTypeId(paperInfo.getBizTypeId());
			request.setPageIndex(pageIndex);

			// fastjson serializes PaperRequest and the JSON is encrypted. An empty ciphertext ends
			// the load with no request and no message. The same ciphertext goes into the URL for
			// biz.papers.all and into the POST body.
			String params = JSON.toJSONString(request);

			String encodedParams = CryptoUtil.encrypt(params);

			if (TextUtils.isEmpty(encodedParams)) {
				return;
			}

			String url = ApiUrlBuilder.buildUrl(
				"biz.papers.all",
				encodedParams);

			// 请求档案列表
			((PostRequest) HttpClient
				.post(url)
				.upJson(encodedParams))
				.execute(new JsonCallback() {
					@Override
					public void onError(
						Response<String> response) {

							super.onError(response);

							// 显示错误信息
							showErrorMessage(null);
					}

					@Override
					public void onSuccess(
						Response<String> response) {
					
						// 错误信息
						String message = null;

						// 档案列表
						List<PaperItem> items = null;

						// Any status other than 200 reports the HTTP reason message. A 200 with an
						// empty body falls through to showItems(null).
						if (String.valueOf(response.code()).equals("200")) {
							if (!TextUtils.isEmpty(response.body())) {
								String result = CryptoUtil.decrypt(response.body());
								try {
									// 解析响应
									CommonResponse commonResponse = JSON.parseObject(result, CommonResponse.class);

									// A missing or false-flag response only toasts through
									// showResponseError. message stays null, so showItems(null)
									// then runs and treats it as an empty page.
									if (commonResponse == null || !commonResponse.isFlag()) {
										// 显示错误信息
										showResponseError(commonResponse);
									} else {
										if (commonResponse.getResult() != null) {
											// 解析列表
											items = AppSession.parseList(commonResponse.getResult(), PaperItem.class);
										}
									}
								} catch (Exception e) {
									message = e.toString();
								}
							}
						} else {
							message = response.message();
						}

						if (TextUtils.isEmpty(message)) {
							// 显示档案列表
							showItems(items);
						} else {
							// 显示错误信息
							showErrorMessage(message);
						}
					}
				});
		} catch (Exception e) {
			// 显示错误信息
			showErrorMessage(e.getMessage());
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// 设置内容视图
			setContentView(R.layout.activity_paper_list);

			// 获取档案信息
			paperInfo = (PaperInfo) getIntent().getSerializableExtra("paper_item");

			// 创建视图
			initViews();

			if (paperInfo != null) {
				// 设置列表加载监听器
				setListListener();

				// 初始化数据
				initData();
			}
		} catch (Exception e) {
			NetworkErrors.logException(e);
		}
	}

	/**
	 * moreMenuVisible is assigned only at its declaration, so the more item is always shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(
		Menu menu) {

		// 加载更多菜单
		getMenuInflater().inflate(R.menu.more, menu);

		// 更多菜单项
		moreMenuItem = menu.findItem(R.id.menu_action_more);

		// 设置更多菜单可见性
		moreMenuItem.setVisible(moreMenuVisible);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nulling recyclerView after destroy lets showErrorMessage and the null-checked branch of
		// showItems skip a late response.
		if (recyclerView != null) {
			// 销毁档案表
			recyclerView.destroy();

			recyclerView = null;
		}
	}


	@Override
	public boolean onOptionsItemSelected(
		MenuItem item) {

		// Choosing more passes PaperTypeActivity to openActivity. The superclass result is still
		// returned for every item, so BaseActivity handling also runs.
		if (item.getItemId() == R.id.menu_action_more) {
			openActivity(PaperTypeActivity.class);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 显示错误信息
	 */
	private void showErrorMessage(
		String message) {

		// 提示消息
		showToast(TextUtils.isEmpty(message)?"请求数据失败":message);

		// Ends the refresh or load-more indicator of the failed request; a failed later page is
		// asked for again by the next load-more.
		if (recyclerView != null) {
			if (pageIndex == 1) {
				recyclerView.refreshComplete();
			} else {
				recyclerView.loadMoreComplete();
			}
		}
		// Example: a load-more from page 3 asks for 4 and fails, the index drops back to 3, and
		// the next load-more requests 4 again.
		if (pageIndex > 1) {
			pageIndex--;
		}
	}

	/**
	 * 显示档案列表
	 */
	private void showItems(
		List<PaperItem> results) {

		try {
			if (results != null) {
				// 添加档案条目数据
				items.addAll(results);
			}

			// 新建档案列表适配器 (for page 1; later pages are added to its list, keeping the place)
			boolean newAdapter = pageIndex == 1 || adapter == null;
			// Each new adapter also receives the rights value from paperInfo.
			if (newAdapter) {
				adapter = new PaperListAdapter(this, items, paperInfo.getRights());
			}

			// On page 1, empty results toast and still attach the adapter, so a cleared list
			// redraws empty. On a later page, they mark the end of the list instead.
			if (results == null || results.size() == 0) {
				if (pageIndex == 1) {
					// 提示档案列表为空
					showEmpty(null);
					recyclerView.setAdapter(adapter);
					recyclerView.refreshComplete();
				} else {
					noMore = true;

					recyclerView.setNoMore(noMore);
				}

				adapter.notifyDataSetChanged();
			} else if (items.size() > 0) {

				noMore = false;

				if (adapter != null && recyclerView != null) {
					// 设置适配器
					if (newAdapter) {
						recyclerView.setAdapter(adapter);
					}

					if (pageIndex == 1) {
						adapter.notifyDataSetChanged();

						recyclerView.refreshComplete();
					} else {
						recyclerView.loadMoreComplete();

						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			NetworkErrors.logException(e);

			// 提示请求数据失败
			showErrorMessage(null);
		}
	}

	/**
	 * 显示档案列表为空
	 */
	private void showEmpty(
		String message) {

		// 提示档案列表为空
		showToast(TextUtils.isEmpty(message)?"暂无数据":message);
	}

	/**
	 * 显示响应错误
	 */
	private void showResponseError(
		CommonResponse response) {
		if (response != null) {
			String message = null;

			if (!TextUtils.isEmpty(response.getMessage())) {
				message = response.getMessage();
			}

			if (!TextUtils.isEmpty(response.getError())) {
				// Message and error are joined by a line break when both are set, so A and B toast
				// as A, newline, B. Either one alone is shown as is.
				message = TextUtils.isEmpty(message) ? response.getError() : message + "\n" + response.getError();
			}

			if (!TextUtils.isEmpty(message)) {
				showToast(message);
			}
		}
	}
	
}
