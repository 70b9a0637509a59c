/*
 * Dialog that lists scanned Bluetooth LE devices, with a refresh icon that spins while a scan runs
 * and a cancel button. The caller feeds devices in with setData, which drops entries whose MAC is
 * already listed, and toggles the spinner with refresh and refresgComplete. Tapping a row reports
 * the device through OnBleSearchDlgClickListener.connect and records the row index in
 * connectPosition. The inner adapter reads that index to show a spinning icon on the row being
 * connected, and connectFinished clears it. The listener must be set before the user taps a row or
 * the refresh icon.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.github.symevik.data.BleDevice;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

public class BleSearchDlg extends VDialog implements View.OnClickListener {

    private Context context;
    private ListView bleListView;
    private ImageView refreshIv;
    private TextView cancelTv;
    private BleListAdapter bleAdapter;
    /**
     * Index of the row being connected, or -1 when none. Item clicks set it, isConnecting in the
     * adapter reads it, and connectFinished resets it.
     */
    private int connectPosition = -1;
    private OnBleSearchDlgClickListener onBleSearchDlgClickListener;

    /**
     * The adapter is given this same list object, so devices added through addDevice land here.
     */
    private ArrayList<BleDevice> bleList = new ArrayList<>();

    private int dlgWidth;

    Animation refreshAnimation;
    private ImageView titileIv;

    public BleSearchDlg(Context context){
        super(context, "general_no_button_dlg");
        this.context = context;
        View view = View.inflate(context, R.layout.layout_ble_search, null);
        bleListView = (ListView)view.findViewById(R.id.ble_list);
        refreshIv = (ImageView)view.findViewById(R.id.iv_ble_search);
        cancelTv = (TextView)view.findViewById(R.id.tv_cancel);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is 80% of the shorter screen side. On a 1080x1920 portrait screen it is
        // 1080*0.8 = 864, and on a 1920x1080 landscape screen the height is used instead, which
        // also gives 864.
        dlgWidth = (int)(dm.widthPixels * 0.8);
        if(dm.widthPixels > dm.heightPixels)
            dlgWidth  = (int)(dm.heightPixels * 0.8);

        this.setContentView(view, new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        //动画
        refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_ble_refresh);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        refreshAnimation.setInterpolator(interpolator);
        initData();
        initListener();
    }

    public void refresh(){
        // Swaps in the scanning image and starts the spin. refresgComplete reverses both steps.
        refreshIv.setImageResource(R.drawable.ic_ble_scaning);
        refreshIv.startAnimation(refreshAnimation);
    }

    public void refresgComplete(){
        refreshIv.clearAnimation();
        refreshIv.setImageResource(R.drawable.ic_ble_search);
    }

    private void initListener(){
        cancelTv.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
        // The row index is stored after connect is called, but the list is not redrawn here. The
        // connecting spinner only appears once startConnectDevice or another data change refreshes
        // the rows.
        bleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BleDevice bleDevice = (BleDevice)parent.getAdapter().getItem(position);
                VLog.v("VDialog", "bleDevice:" + bleDevice.toString());
                onBleSearchDlgClickListener.connect(bleDevice);
                connectPosition = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_ble_search:
                // A refresh is requested only when no animation is attached or it has not started
                // yet. Taps during a running scan are therefore ignored. After refresgComplete
                // calls clearAnimation, the icon accepts taps again.
                if((refreshIv.getAnimation() == null) ||
                        (refreshIv.getAnimation() != null && refreshIv.getAnimation().hasStarted() == false)){
                    onBleSearchDlgClickListener.refresh();
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private void initData() {
        bleAdapter = new BleListAdapter(context, bleList);
        bleListView.setAdapter(bleAdapter);
    }

    //发现新的蓝牙设备后需要对显示的内容进行刷新
    public void setData(BleDevice bleDevice) {
        bleAdapter.addDevice(bleDevice);
    }

    public void startConnectDevice(){
        // Redraws the rows so the one at connectPosition starts its spinner.
        bleAdapter.notifyDataSetChanged();
    }

    //当连接的过程结束后，需要刷新UI，取消当前正在连接节点的动画
    public void connectFinished(){
        // Resetting to -1 before redrawing makes isConnecting false for every row, so each visible
        // row clears its animation.
        connectPosition = -1;
        bleAdapter.notifyDataSetChanged();
    }
    /**
     * Inner, non-static adapter, so isConnecting can read the dialog's connectPosition directly.
     */
    public class BleListAdapter extends BaseAdapter {

        private Context context;
        ArrayList<BleDevice> devices;

        /**
         * A separate animation instance from the dialog's refresh icon, so row spinners and the
         * scan spinner are started and cleared independently.
         */
        Animation refreshAnimation;

        public BleListAdapter(Context context, ArrayList<BleDevice> devices) {
            this.context = context;
            this.devices = devices;

            //动画
            refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_ble_refresh);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        /**
         * A linear scan compares MACs with equals. For example, with devices A and B listed,
         * adding A again returns early, while adding C appends it at index 2 and triggers a
         * redraw.
         */
        public void addDevice(BleDevice bleDevice) {
            boolean contained = false;
            if(devices != null && devices.size() > 0) {
                for(int i = 0; i < devices.size(); i++){
                    if(devices.get(i).getMac().equals(bleDevice.getMac())){
                        contained = true;
                        break;
                    }
                }
            }
            if(contained){
                return;
            }
            devices.add(bleDevice);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable if the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so inflation and
            // findViewById happen once per row view.
            if(convertView == null){
                convertView = View.inflate(context, R.layout.layout_item_ble, null);
                viewHolder  = new ViewHolder();
                viewHolder.bleName = (TextView)convertView.findViewById(R.id.tv_ble_name);
                viewHolder.connectIv = (ImageView)convertView.findViewById(R.id.iv_ble_connect);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }

            BleDevice bleDevice = devices.get(position);
            viewHolder.bleName.setText(bleDevice.getName() + ":" +bleDevice.getMac());
            // Recycled rows may still carry an earlier spinner. The else branch clears the
            // animation and hides the icon, so only the connecting row shows it.
            if(isConnecting(position)) {
                viewHolder.connectIv.setVisibility(View.VISIBLE);
                viewHolder.connectIv.startAnimation(refreshAnimation);
            } else {
                viewHolder.connectIv.clearAnimation();
                viewHolder.connectIv.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder{
            private TextView bleName;
            private ImageView connectIv;
        }

        public boolean isConnecting(int position) {
            if(connectPosition != -1 && connectPosition == position) {
                return true;
            }
            return false;
        }
    }

    /**
     * connect receives the tapped device, and refresh is called from a refresh-icon tap when no
     * scan animation is running.
     */
    public interface OnBleSearchDlgClickListener {
        public void connect (BleDevice mac);
        public void refresh();
    }

    public void setleSearchDlgClickListener(OnBleSearchDlgClickListener listener){
        onBleSearchDlgClickListener = listener;
    }
}
