/*
 * Binds sheet list entries to rows and, when a row is tapped, asks the server for that sheet
 * before opening it. Each tap builds an encrypted request from the signed-in user's company and
 * user ids and the sheet id, posts it under a loading dialog, and decrypts the reply. Depending on
 * the returned status, the entry is either removed from the list with a toast, or a SheetInfo is
 * built from the row and the reply and handed to SheetActions. The mode given at construction
 * decides whether the submitted and archived statuses also remove the entry.
 */
package com.obtanor.juhan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.SheetRequest;
import com.obtanor.juhan.model.bean.SheetDetail;
import com.obtanor.juhan.model.bean.SheetInfo;
import com.obtanor.juhan.model.bean.SheetItem;
import com.obtanor.juhan.sheet.SheetActions;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.ximage.round.RoundedImageView;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.ImageLoader;
import com.obtanor.sdk.xutil.ToastUtil;

import java.util.List;

public class SheetAdapter extends RecyclerView.Adapter<SheetAdapter.SheetViewHolder> {

    /**
     * Both date colours are resolved once in the constructor: the normal colour for ordinary
     * entries and red for entries flagged upcoming.
     */
    private int normalColor;
    private int upcomingColor;
    /**
     * Keeps the caller's list itself, so addItem, removeItem and the removals after a tap change
     * that list directly.
     */
    private List<SheetItem> items;
    /**
     * Mode 0 makes statuses 1003 and 1006 remove the entry. Any other mode opens those sheets
     * instead.
     */
    private int mode;
    private Context context;

    public SheetAdapter(Context context, List<SheetItem> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        // 正常颜色
        normalColor = this.context.getResources().getColor(R.color.darkGray);
        // 紧急颜色
        upcomingColor = this.context.getResources().getColor(R.color.google_red);
    }

    @Override
    public void onBindViewHolder(SheetViewHolder holder, int position) {
        if (this.items == null || this.items.size() <= 0) {
            return;
        }
        final SheetItem item = this.items.get(position);

        // 图标 (a recycled row first drops the previous creator's avatar: none loads for an empty one)
        Glide.clear(holder.iconView);
        ImageLoader.getInstance().loadImage(this.context, item.getCreateUserAvatar(), holder.iconView, false);

        String sTypeName;
        // 类型
        if (item.getTypeName().length() > 13) {
            // Names longer than 13 characters keep the first 13 and gain "...". A 20-character
            // name shows 13 characters plus the dots, while a name of exactly 13 is shown whole.
            sTypeName = String.format("%s...", item.getTypeName().substring(0, 13));
        } else {
            sTypeName = item.getTypeName();
        }
        holder.typeView.setText(sTypeName);

        // 业务类型
        String sBizTypeName;
        // Same trimming for the business type name, with an 18-character limit.
        if (item.getBizTypeName().length() > 18) {
            sBizTypeName = String.format("%s...", item.getBizTypeName().substring(0, 18));
        } else {
            sBizTypeName = item.getBizTypeName();
        }
        holder.bizTypeView.setText(sBizTypeName);

        // 上报人员
        holder.starterView.setText(item.getCreateUser());

        // 提交日期
        holder.createTimeView.setText(item.getCreateTime());

        // Both branches set a colour because holders are reused; otherwise a row could keep the
        // previous row's red date.
        if (item.isUpcoming()) {
            holder.createTimeView.setTextColor(upcomingColor);
        } else {
            holder.createTimeView.setTextColor(normalColor);
        }

        // The listener captures the bound item rather than the position, so a tap opens the sheet
        // this row last displayed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSheet(item);
            }
        });
    }

    @Override
    public SheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_item_sheet, parent, false);
        return new SheetViewHolder(view);
    }

    private void openSheet(final SheetItem item) {
        try {
            // A tap does nothing when no one is signed in.
            if (App.getLoginToken() == null) {
                return;
            }
            SheetRequest request = new SheetRequest();
            request.setCompanyId(App.getLoginToken().getCompanyId());
            request.setUserId(App.getLoginToken().getUserId());
            request.setSheetId(item.getSheetId());
            // The same encrypted JSON is used both to build the URL and as the posted body.
            String json = CryptoUtil.encrypt(JSON.toJSONString(request));
            String url = ApiUrlBuilder.buildUrl("biz.sheet.open", json);
            ((PostRequest) HttpClient.post(url).upJson(json))
                    .execute(new LoadingDialogCallback(this.context, 2, this.context.getString(R.string.loading_wait_data)) {
                        @Override
                        public void onError(Response<String> response) {
                            // The callback's own error handling runs first through super, then the
                            // failure toast is shown.
                            super.onError(response);
                            showToast(context.getResources().getString(R.string.http_request_failed));
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            // Only a reply with its flag set and code "200" goes further. Any
                            // other reply, or a reply with no result, ends without a message.
                            String json = CryptoUtil.decrypt(response.body());
                            CommonResponse reply = JSON.parseObject(json, CommonResponse.class);
                            if (reply != null && reply.isFlag() && reply.getCode().equals("200")) {
                                SheetDetail sheetDetail = null;
                                if (reply.getResult() != null) {
                                    // The result object is turned back into a string and parsed
                                    // again as SheetDetail.
                                    sheetDetail = JSON.parseObject(reply.getResult().toString(), SheetDetail.class);
                                }
                                if (sheetDetail != null) {
                                    // 0表示单据已被删除
                                    int status = sheetDetail.getStatus();
                                    // Status 0 removes the entry in every mode. Statuses 1003 and
                                    // 1006 remove it only when mode is 0; otherwise they reach the
                                    // open branch like any other status.
                                    if (status == 0) {
                                        showToast("工单已经被删除");
                                        removeItem(item);
                                    }
                                    // 待处理
                                    else if (mode == 0 && status == 1003) {
                                        showToast("工单已被其他人员提交");
                                        removeItem(item);
                                    }
                                    // 归档
                                    else if (mode == 0 && status == 1006) {
                                        showToast("工单已经归档");
                                        removeItem(item);
                                    }
                                    // 打开单据
                                    else {
                                        // A sheet without XML content cannot be opened and only
                                        // shows a toast.
                                        if (!TextUtils.isEmpty(sheetDetail.getXml())) {
                                            SheetInfo sheetInfo = new SheetInfo();
                                            sheetInfo.setId(item.getSheetId());
                                            sheetInfo.setArriveId(item.getArriveId());
                                            sheetInfo.setTypeId(item.getTypeId());
                                            // The type name comes from AppSession's lookup by type
                                            // id, while the business type name is copied from the
                                            // row.
                                            sheetInfo.setTypeName(AppSession.getSheetTypeName(item.getTypeId()));
                                            sheetInfo.setBizTypeId(item.getBizTypeId());
                                            sheetInfo.setBizTypeName(item.getBizTypeName());
                                            sheetInfo.setNeedTrack(sheetDetail.isTrack());
                                            sheetInfo.setStatus(status);
                                            sheetInfo.setXml(sheetDetail.getXml());
                                            sheetInfo.setCode(sheetDetail.getCode());
                                            sheetInfo.setPlanEnd(sheetDetail.getPlanEndTime());
                                            sheetInfo.setReceivedTime(sheetDetail.getReceivedTime());
                                            try {
                                                // Errors while opening are shown with the exception
                                                // text right here.
                                                SheetActions.openSheet(context, sheetInfo);
                                            } catch (Exception ex) {
                                                showToast("打开失败：\n" + ex.toString());
                                            }
                                        } else {
                                            showToast("加载工单数据失败");
                                        }
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            // Covers errors while building and sending the request, such as encryption or URL
            // building.
            NetworkErrors.logException(ex);
            showToast("打开工单失败\n消息: " + ex.getMessage());
        }
    }

    private void showToast(String message, int... gravity) {
        ToastUtil.show(this.context, message, gravity);
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Holds the five views of one row, looked up once when the row is inflated.
     */
    static class SheetViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView iconView;
        private TextView typeView;
        private TextView bizTypeView;
        private TextView starterView;
        private TextView createTimeView;

        public SheetViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sheet_item_icon);
            typeView = itemView.findViewById(R.id.sheet_item_type);
            bizTypeView = itemView.findViewById(R.id.sheet_item_biztype);
            starterView = itemView.findViewById(R.id.sheet_item_starter);
            createTimeView = itemView.findViewById(R.id.sheet_item_createtime);
        }

    }

    /**
     * 增加一条
     *
     * @param item
     * @param index
     */
    public void addItem(SheetItem item, int index) {
        // Null items and items already present (by equals) are ignored. The index must lie between
        // 0 and the list size, or List.add throws.
        if (item == null || items.contains(item)) {
            return;
        }
        items.add(index, item);
        notifyItemInserted(index);
        notifyDataSetChanged();
    }

    /**
     * 移除一条
     *
     * @param item
     */
    public void removeItem(SheetItem item) {
        if (item == null) {
            return;
        }
        // Removes the first equal entry. An item not in the list leaves it unchanged, but the
        // whole list is still redrawn.
        items.remove(item);
        notifyDataSetChanged();
    }

}
