/*
 * Shows the signed-in user's archive counts per type for one month or one day, filtered by archive
 * status, in a paged pull-to-refresh list. Date, dimension and status live in fields. Each change
 * through the radio buttons or the date picker rebuilds dateValue via updateDate, then calls
 * reloadList, which resets to page 1 and posts an encrypted request through loadStatistics. The
 * decrypted reply goes to showItems, which appends to the shared items list, or to
 * showErrorMessage. initViews must run before the first load, since it sets the calendar,
 * dateFormat and dateValue that every request carries.
 */
package com.obtanor.juhan.paper;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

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
import com.obtanor.sdk.xutil.StringJoiner;
import com.obtanor.sdk.xwidget.datepicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyPaperActivity extends BaseActivity {

	// 当前日期
	private Calendar calendar;
	// 年
	private int year;
	// 月
	private int month;
	// 日
	private int day;
	// 日期值
	private String dateValue;
	// 日期格式
	private String dateFormat;
	// 档案状态: 0-全部 1001-待归档 1006-已归档
	private int status;

	// 日期文本
	private TextView dateText;

	// 日期小箭头
	private ImageView dateArrow;

	// 月维度选项
	private RadioButton monthRadio;

	// 日维度选项
	private RadioButton dayRadio;

	// 全部档案选项
	private RadioButton allRadio;

	// 待归档档案选项
	private RadioButton unfiledRadio;

	// 已归档档案选项
	private RadioButton archivedRadio;

	// 档案统计列表控件
	private XRecyclerView recyclerView;

	// 分割线控件
	private DividerItemDecoration itemDecoration;

	// 列表数据源
	private List<PaperStatisticsItem> items;

	// 档案统计列表适配器
	private PaperStatisticsAdapter adapter;

	// 刷新延时
	private int refreshDelay = 1000;

	// 页索引
	private int pageIndex = 1;

	// 是否没有更多数据
	private boolean noMore = false;

	/**
	 * 更新日期值和日期文本
	 */
	private void updateDate() {
		// 当前日期
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March gives 2 and month holds 3. Year and month are
		// refreshed on every call; day is refreshed only in the day branch.
		month = calendar.get(Calendar.MONTH) + 1;

		// 月份
		String monthString = StringJoiner.pad(
			String.valueOf(month),
			2,
			'0',
			true);

		// Only the exact string yyyyMM selects month mode; any other dateFormat, including the
		// yyyyMMdd set in initViews, takes the day branch. dateValue joins the parts with no
		// separator for the request, while the text uses dashes. With padded parts 03 and 05, the
		// value ends in 0305 and the text in -03-05.
		if ("yyyyMM".equals(this.dateFormat)) {
			// 日期值
			dateValue = String.format("%d%s", year, monthString);

			// 日期文本
			dateText.setText(String.format(
				"%d-%s",
				year,
				monthString));
		} else {
			// 天
			day = calendar.get(Calendar.DAY_OF_MONTH);

			// 天
			String dayString = StringJoiner.pad(
				String.valueOf(day),
				2,
				'0',
				true);

			// 日期值
			dateValue = String.format("%d%s%s", year, monthString, dayString);

			// 日期文本
			dateText.setText(String.format(
				"%d-%s-%s",
				year,
				monthString,
				dayString));
		}
	}

	/**
	 * 重置列表并重新加载数据
	 */
	private void reloadList() {
		// This builds a fresh list rather than calling clear(). showItems builds the page-1
		// adapter over this new list, and each response appends to whichever list the field holds
		// at that moment.
		items = new ArrayList<PaperStatisticsItem>();

		pageIndex = 1;

		loadStatistics();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 设置工具栏
		setupToolbarById(
			R.id.toolbar,
			"我的档案");

		// 日期文本
		dateText = this.findViewById(R.id.tv_datevalue);

		// 日期小箭头
		dateArrow = this.findViewById(R.id.iv_datearrow);

		// 月维度选项
		monthRadio = this.findViewById(R.id.rb_month);

		// 日维度选项
		dayRadio = this.findViewById(R.id.rb_day);

		// 全部档案选项
		allRadio = this.findViewById(R.id.rb_all);

		// 待归档档案选项
		unfiledRadio = this.findViewById(R.id.rb_unfiled);

		// 已归档档案选项
		archivedRadio = this.findViewById(R.id.rb_archived);

		// 初始化列表视图
		recyclerView = this.findViewById(R.id.rv_list);

		// 新建布局管理器
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		// 设置布局管理器为垂直列表
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		layoutManager.setSmoothScrollbarEnabled(true);

		// 启用布局管理器
		recyclerView.setLayoutManager(layoutManager);

		// 如果分割线为空
		if (itemDecoration == null) {
			// 新建分割线对象
			itemDecoration = new DividerItemDecoration(this, 1, 16.0F);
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

		// 新建日历对象
		calendar = Calendar.getInstance();

		// 日期格式
		dateFormat = "yyyyMMdd";

		// 更新日期
		updateDate();
	}

	/**
	 * 设置监听器
	 */
	private void setListeners() {
		// 为月维度按钮选项设置选中状态改变监听器
		monthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
				CompoundButton buttonView,
				boolean isChecked) {

				// onCheckedChanged also fires for the button being unchecked, so the isChecked
				// guard keeps a switch between month and day to one reload.
				if (isChecked) {
					// 日期格式
					dateFormat = "yyyyMM";

					// 更新日期
					updateDate();

					// 刷新数据
					reloadList();
				}
			}
		});

		// 为日维度按钮选项设置选中状态改变监听器
		dayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
				CompoundButton buttonView,
				boolean isChecked) {

				if (isChecked) {
					// 日期格式
					dateFormat = "yyyyMMdd";

					// 更新日期
					updateDate();

					// 刷新数据
					reloadList();
				}
			}
		});

		// 为全部档案按钮选项设置选中状态改变监听器
		allRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
				CompoundButton buttonView,
				boolean isChecked) {

				if (isChecked) {
					// 档案状态
					status = 0;

					// 刷新数据
					reloadList();
				}
			}
		});

		// 为待归档档案按钮选项设置选中状态改变监听器
		unfiledRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
				CompoundButton buttonView,
				boolean isChecked) {

				if (isChecked) {
					// 档案状态
					status = 1001;

					// 刷新数据
					reloadList();
				}
			}
		});

		// 为已归档档案按钮选项设置选中状态改变监听器
		archivedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
				CompoundButton buttonView,
				boolean isChecked) {

				if (isChecked) {
					// 档案状态
					status = 1006;

					// 刷新数据
					reloadList();
				}
			}
		});

		// 为日期文本设置单击监听器
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示日期选择器
				showDatePicker();
			}
		});

		// 为日期小箭头设置单击监听器
		dateArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示日期选择器
				showDatePicker();
			}
		});

		// 为列表设置加载监听器
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Page and end-of-list flag are reset at once, but the list is emptied only after
				// refreshDelay (1000 ms), inside the posted runnable. The old rows stay on screen
				// meanwhile.
				pageIndex = 1;

				noMore = false;

				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						// 清空数据集
						items.clear();

						// 重新加载档案
						loadStatistics();
					}

				}, refreshDelay);
			}

			@Override
			public void onLoadMore() {
				// The index advances only while noMore is false. Example: page 3 comes back empty,
				// noMore becomes true, and the next load-more asks for page 3 again.
				if (!noMore) {
					pageIndex++;
				}
				loadStatistics();
			}
		});
	}

	/**
	 * 加载档案统计
	 */
	private void loadStatistics() {
		// 登录令牌
		if (loginToken == null) {
			// Without a login token, only a toast is shown and no request is made.
			showToast("缺少请求参数");

			return;
		}

		try {
			// 档案统计请求
			PaperStatisticsRequest request = new PaperStatisticsRequest();
			request.setCompanyId(loginToken.getCompanyId());
			request.setUserId(loginToken.getUserId());
			request.setDateFormat(dateFormat);
			request.setDateValue(dateValue);
			request.setStatus(status);
			request.setPageIndex(pageIndex);

			// fastjson writes the short keys from the @JSONField names in PaperStatisticsRequest,
			// and the JSON is then encrypted. An empty ciphertext ends the load with no request
			// and no message.
			String params = JSON.toJSONString(request);

			String encodedParams = CryptoUtil.encrypt(params);

			if (TextUtils.isEmpty(encodedParams)) {
				return;
			}

			// The same ciphertext goes into the URL built for biz.paper.statistics.my and into the
			// POST body.
			String url = ApiUrlBuilder.buildUrl(
				"biz.paper.statistics.my",
				encodedParams);

			// 请求档案统计列表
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

						// 档案统计列表
						List<PaperStatisticsItem> items = null;

						// The status code is compared as text against 200; any other code takes
						// its HTTP reason message as the error.
						if (String.valueOf(response.code()).equals("200")) {
							// A 200 with an empty body leaves both message and items null, which
							// showItems treats as an empty page.
							if (!TextUtils.isEmpty(response.body())) {
								String result = CryptoUtil.decrypt(response.body());
								try {
									// 解析响应
									CommonResponse commonResponse = JSON.parseObject(result, CommonResponse.class);

									// A missing or false-flag response is toasted by
									// showResponseError but leaves message null, so
									// showItems(null) still runs below and handles it like an
									// empty page.
									if (commonResponse == null || !commonResponse.isFlag()) {
										// 显示错误信息
										showResponseError(commonResponse);
									} else {
										// A null result keeps the page list null. This local items
										// shadows the field and holds only this page, which
										// showItems appends.
										if (commonResponse.getResult() != null) {
											// 解析列表
											items = AppSession.parseList(commonResponse.getResult(), PaperStatisticsItem.class);
										}
									}
								} catch (Exception e) {
									// A parse or list-conversion failure surfaces as the
									// exception's text and is routed to showErrorMessage.
									message = e.toString();
								}
							}
						} else {
							message = response.message();
						}

						if (TextUtils.isEmpty(message)) {
							// 显示档案统计列表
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

	/**
	 * 显示日期选择器
	 */
	private void showDatePicker() {
		try {
			// 日期格式与可选范围
			final String format;
			final String minDate;
			final String maxDate;

			// The picker's format and range follow the day radio button. Any other state,
			// including neither button checked, uses year-month.
			if (dayRadio.isChecked()) {
				format = "yyyy-MM-dd";

				minDate = "2019-01-01";

				maxDate = "2099-12-31";
			} else {
				format = "yyyy-MM";

				minDate = "2019-01";

				maxDate = "2099-12";
			}

			// On selection, the calendar takes the picked time and then runs the same updateDate
			// and reloadList pair the radios use.
			DatePickerDialog pickerDialog = new DatePickerDialog(
				this,
				format,
				minDate,
				maxDate,
				new DatePickerDialog.OnDateSelectedListener() {
					@Override
					public void onDateSelected(
						long date,
						String dateText) {

						// 设置日期
						calendar.setTimeInMillis(date);

						// 更新日期
						updateDate();

						// 刷新数据
						reloadList();
					}
				});

			// The dialog is made non-cancelable. The show call below opens it at the current clock
			// time, not at the date already displayed.
			pickerDialog.setCancelable(false);

			pickerDialog.setScrollLoop(false);

			// 显示对话框
			pickerDialog.show(System.currentTimeMillis());
		} catch (Exception e) {
			NetworkErrors.logException(e);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置内容视图
		setContentView(R.layout.activity_my_paper);

		try {
			// 初始化视图
			initViews();

			// 设置监听器
			setListeners();

			// 加载数据
			reloadList();
		} catch (Exception e) {
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// recyclerView is nulled after destroy so that the null-checked branch in showItems skips
		// a response arriving later.
		if (recyclerView != null) {
			// 销毁列表
			recyclerView.destroy();

			recyclerView = null;
		}
	}

	/**
	 * 显示错误信息
	 */
	private void showErrorMessage(
		String message) {

		// 提示消息
		showToast(TextUtils.isEmpty(message)?"请求数据失败":message);

		try {
			// adapter stays null until the first page is shown. The try lets a failure before then
			// still reach the page rollback below.
			adapter.notifyDataSetChanged();

			recyclerView.refreshComplete();
		} catch (Exception e) {
		}

		// A failed later page is asked for again by the next load-more.
		if (pageIndex > 1) {
			// Example: load-more moved the index from 2 to 3 and page 3 failed, so the index
			// returns to 2 and the next load-more requests 3 again.
			pageIndex--;
		}
	}

	/**
	 * 显示档案统计列表
	 */
	private void showItems(
		List<PaperStatisticsItem> results) {

			try {
				// Each page is appended to the shared list; a new adapter is built over it for
				// page 1 only, so later pages keep the list's place.
				if (results != null) {
					// 添加条目数据
					items.addAll(results);
				}

				// 新建档案统计列表适配器
				boolean newAdapter = pageIndex == 1 || adapter == null;
				if (newAdapter) {
					adapter = new PaperStatisticsAdapter(this, items);
				}

				// On page 1, empty or null results still attach the adapter, so a cleared list
				// redraws as empty. On a later page, they mark the list as having no more rows.
				if (results == null || results.size() == 0) {
					if (pageIndex == 1) {
						// 提示列表为空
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
	 * 显示列表为空
	 */
	private void showEmpty(
		String message) {

		// 提示列表为空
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
				// as A, newline, B. Either one alone is shown as is, and nothing is toasted when
				// both are empty.
				message = TextUtils.isEmpty(message) ? response.getError() : message + "\n" + response.getError();
			}

			if (!TextUtils.isEmpty(message)) {
				showToast(message);
			}
		}
	}

}
