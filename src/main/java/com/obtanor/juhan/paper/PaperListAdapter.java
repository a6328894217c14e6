/*
 * Shows a list of papers as rows with the creator's avatar, the creator, the creation time and a
 * shortened business type name. Tapping a row first checks bit 1 of the rights mask. It then asks
 * the server for that paper's detail, sending an encrypted JSON request and decrypting the reply.
 * Depending on the detail, the paper is dropped from the list, opened through
 * PaperHelper.startCommonPaper, or reported with a toast. The item list passed in is the one shown
 * and edited, so removeItem changes the caller's list.
 */
package com.obtanor.juhan.paper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.R;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.dialog.LoadingDialogCallback;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.bean.SheetInfo;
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

public class PaperListAdapter extends RecyclerView.Adapter<PaperListAdapter.PaperViewHolder> {

    private List<PaperItem> items;
    private Context context;
    /**
     * Permission bitmask shared by every row: bit 1 is tested before a paper is opened, and the
     * whole mask is passed on in SheetInfo.
     */
    private int rights;

    public PaperListAdapter(Context context, List<PaperItem> items, int rights) {
        this.context = context;
        this.items = items;
        this.rights = rights;
    }

    @Override
    public void onBindViewHolder(PaperViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            final PaperItem item = items.get(position);
            if (item != null) {
                ImageLoader.getInstance().loadImage(context, item.getCreateUserAvatar(), holder.avatarView, false);
                String bizName = item.getBizTypeName();
                // Names longer than 18 characters are cut to their first 18 characters plus "...";
                // a 25-character name shows 18 characters and the dots, and a name of 18 or fewer
                // is shown whole.
                bizName = item.getBizTypeName().length() > 18 ? String.format("%s...", item.getBizTypeName().substring(0, 18)) : bizName;

                holder.bottomLeftText.setText(bizName);
                holder.topLeftText.setText(item.getCreateUser());
                holder.topRightText.setText(item.getCreateTime());

                // The listener is set again on each bind so that it captures the item for this
                // position, not the one a recycled holder showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppSession.isBitSet(rights, 1))
                            openPaper(item);
                        else showToast("没有操作权限");
                    }
                });
            }
        }
    }

    @Override
    public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.layout_item_paper, parent, false);
        return new PaperViewHolder(itemView);
    }

    /**
     * 打开档案执行的操作
     *
     * @param item-详细Item数据
     */
    private void openPaper(final PaperItem item) {
        try {
            // Without a login token the tap does nothing: no request is sent and no message is
            // shown.
            if (App.getLoginToken() == null) return;
            PaperRequest request = new PaperRequest();
            request.setCompanyId(App.getLoginToken().getCompanyId());
            request.setPaperId(item.getPaperId());
            // The request holds the company id and the paper id; the same encrypted text is used
            // to build the URL and is sent as the JSON body.
            String message = CryptoUtil.encrypt(JSON.toJSONString(request));
            String url = ApiUrlBuilder.buildUrl("biz.paper.detail", message);
            ((PostRequest) HttpClient.post(url).upJson(message))
                    .execute(new LoadingDialogCallback(context, 2, context.getString(R.string.loading_wait_data)) {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // The body is decrypted before it is parsed, so only decrypted JSON
                            // reaches the CommonResponse mapping.
                            String content = CryptoUtil.decrypt(response.body());
                            BaseResponse commonResponse = JSON.parseObject(content, CommonResponse.class);
                            // The reply counts as success only when its flag is true and its code
                            // is "200"; any other reply ends here without a message.
                            if (commonResponse != null && commonResponse.isFlag() && commonResponse.getCode().equals("200")) {
                                PaperDetail sheetDetail = null;
                                if (commonResponse.getResult() != null) {
                                    sheetDetail = JSON.parseObject(commonResponse.getResult().toString(), PaperDetail.class);
                                }
                                if (sheetDetail != null) {
                                    int status = sheetDetail.getStatus();
                                    // Status 0 means the paper was deleted; the user is told and
                                    // the row is removed instead of opening it.
                                    if (status == 0) {
                                        showToast("档案已经被删除");
                                        removeItem(item);
                                    } else if (!TextUtils.isEmpty(sheetDetail.getXml())) {
                                        SheetInfo sheetInfo = new SheetInfo();
                                        sheetInfo.setId(item.getPaperId());
                                        sheetInfo.setTypeId(item.getTypeId());
                                        sheetInfo.setTypeName(AppSession.getPaperTypeName(item.getTypeId()));
                                        sheetInfo.setBizTypeId(item.getBizTypeId());
                                        sheetInfo.setBizTypeName(item.getBizTypeName());
                                        sheetInfo.setStatus(status);
                                        sheetInfo.setXml(sheetDetail.getXml());
                                        sheetInfo.setCode(sheetDetail.getCode());
                                        sheetInfo.setPaperRights(rights);
                                        // A failure while launching the paper is shown as a toast
                                        // with the exception text.
                                        try {
                                            PaperHelper.startCommonPaper(context, sheetInfo);
                                        } catch (Exception e) {
                                            showToast(String.format("打开失败：\n%s", e.toString()));
                                        }
                                    } else {
                                        showToast("加载档案数据失败");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // The base callback's error handling runs first, then the generic
                            // request-failed message is shown.
                            super.onError(response);
                            showToast(context.getResources().getString(R.string.http_request_failed));
                        }
                    });
        } catch (Exception e) {
            NetworkErrors.logException(e);
            showToast(String.format("打开档案失败\n消息: %s", e.getMessage()));
        }

    }

    /**
     * Any resource ids given are passed unchanged to ToastUtil with the text.
     */
    private void showToast(String text, int... resId) {
        ToastUtil.show(context, text, resId);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the avatar and the three text views so that binding only sets their content.
     */
    static class PaperViewHolder extends RecyclerView.ViewHolder {
        private TextView topLeftText;
        private TextView topRightText;
        private TextView bottomLeftText;
        private RoundedImageView avatarView;

        public PaperViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            topLeftText = (TextView) itemView.findViewById(R.id.tv_top_left);
            topRightText = (TextView) itemView.findViewById(R.id.tv_top_right);
            bottomLeftText = (TextView) itemView.findViewById(R.id.tv_bottom_left);
        }
    }

    /**
     * 删除一个item
     */
    public void removeItem(PaperItem item) {
        if (item != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }
}
