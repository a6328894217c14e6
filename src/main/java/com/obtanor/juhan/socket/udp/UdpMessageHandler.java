package com.obtanor.juhan.socket.udp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.obtanor.juhan.App;
import com.obtanor.juhan.activity.MainActivity;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.fragment.SheetFragment;
import com.obtanor.juhan.listener.eventbus.DataSyncEvent;
import com.obtanor.juhan.util.NetworkErrors;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns the packets the backend relays to this device into app actions, on the main thread:
 * an offline packet puts this device offline, sheet notices update the to-do list, a position
 * request is answered with the last fix, positions and commands go out as DataSyncEvents.
 */
public class UdpMessageHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void handle(final UdpPacket packet) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatch(packet);
                } catch (Exception e) {
                    NetworkErrors.logException(e);
                }
            }
        });
    }

    private void dispatch(UdpPacket packet) {
        switch (packet.getType()) {
            case 2: {
                Intent intent = new Intent("com.obtanor.juhan.FORCE_OFFLINE");
                intent.setPackage(App.getContext().getPackageName());
                App.getContext().sendBroadcast(intent);
                break;
            }
            case 3:
                onSheet(packet);
                break;
            case 7:
                if (packet.getCommand() == 2) {
                    UdpUtil.getInstance().sendPosition(AppGlobals.latitude, AppGlobals.longitude, packet.getUserId());
                } else {
                    DataSyncEvent<LatLng> event = new DataSyncEvent<>(501, true);
                    event.setData(new LatLng(packet.getLatitude(), packet.getLongitude()));
                    EventBus.getDefault().post(event);
                }
                break;
            case 13: {
                DataSyncEvent<Object> event = new DataSyncEvent<>(packet.getCommand(), true);
                event.setData(packet.getContent() != null ? packet.getContent() : (Object) packet.getSheetId());
                EventBus.getDefault().post(event);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 1001 a new sheet for this user; 1002 a sheet received or passed on, so it leaves the to-do
     * list and comes back only when the backend still has it as this user's to-do; 1003 a
     * committed sheet, which leaves the list.
     */
    private void onSheet(UdpPacket packet) {
        SheetFragment todo = MainActivity.todoFragment;
        if (todo == null) {
            return;
        }
        UdpSheet sheet = new UdpSheet(packet.getSheetId(), packet.getStatus(), packet.getCommand());
        if (sheet.getStatus() == 1001) {
            todo.onSheetAdded(sheet);
        } else if (sheet.getStatus() == 1002) {
            todo.onSheetUpdated(sheet, true);
            todo.onSheetAdded(sheet);
        } else if (sheet.getStatus() == 1003) {
            todo.onSheetUpdated(sheet, true);
        }
    }
}
