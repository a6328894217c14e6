/*
 * Shows a labelled map thumbnail that, when tapped, opens MapViewActivity in one of two modes set
 * by bind. Mode 7 passes coordinate data as a string, and mode 8 passes the sheet id. bind also
 * picks the thumbnail icon and the title text sent to the activity. openMap checks for the value
 * its mode needs and shows a toast and stops when it is missing. The mode is 7 until bind runs.
 */
package com.obtanor.juhan.sheet.widget.mapview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtanor.juhan.R;
import com.obtanor.juhan.activity.MapViewActivity;
import com.obtanor.sdk.xutil.ToastUtil;

public class MyMapView extends LinearLayout {

    private Context context;
    private View rootView;
    public TextView label;

    public ImageView mapImageView;
    private CharSequence actionText;
    // 7: coordinate point, 8: track
    private int mode;
    private String mapData;
    private long sheetId;

    public MyMapView(Context context) {
        super(context);
        initViews(context);
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void setupClickListener() {
        mapImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }


    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_mapview, this);
        label = (TextView) rootView.findViewById(R.id.label);
        mapImageView=(ImageView)rootView.findViewById(R.id.iv_mapview);
        Button mapButton=(Button)rootView.findViewById(R.id.btn_mapview);
        this.mode=7;
        setupClickListener();
    }





    public void bind(CharSequence title,CharSequence mapTip,long sheetId,int mapMode,String mapData){
        this.sheetId=sheetId;
        this.mode=mapMode;
        this.mapData=mapData;
        label.setText(title);
        // A non-empty mapTip becomes the title and the thumbnail keeps its layout image. With an
        // empty mapTip, any mode other than 7 or 8 leaves actionText as it was.
        if(TextUtils.isEmpty(mapTip)){
            if(this.mode==7){
                mapImageView.setImageResource(R.drawable.ic_place_pin_drop_gray);
                this.actionText="查看坐标";
            }else if(this.mode==8){
                mapImageView.setImageResource(R.drawable.ic_map_line);
                this.actionText="查看轨迹";
            }
        }else{
            this.actionText=mapTip;
        }
    }



    private void openMap(){
        Intent intent=null;
        if(mode==7){
            //跳转坐标点
            if(TextUtils.isEmpty(this.mapData)){
                ToastUtil.show(context,"未获取到坐标点数据", Gravity.CENTER);
                return;
            }
            intent=new Intent(context,MapViewActivity.class);
            intent.putExtra("baidu_data",this.mapData);

        }else if(mode==8){
            //跳转轨迹
            if(this.sheetId==0){
                ToastUtil.show(context,"缺少参数：工单编号", Gravity.CENTER);
                return;
            }
            intent=new Intent(context, MapViewActivity.class);
            intent.putExtra("baidu_map_sheetid",this.sheetId);
        }
        // Still null only when mode is neither 7 nor 8, so nothing is opened.
        if(intent==null){
            return;
        }

        // REORDER_TO_FRONT brings an existing MapViewActivity instance in the task forward instead
        // of starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("baidu_map_title",this.actionText);
        intent.putExtra("baidu_data_type",this.mode);
        try{
            context.startActivity(intent);
        }catch (Exception ex){
            ToastUtil.show(context,ex.getMessage());
        }
    }


}
