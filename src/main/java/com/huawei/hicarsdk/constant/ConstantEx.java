/*
 * Shared constants for talking to HiCar: broadcast action and permission names, Bundle keys and
 * action strings exchanged over the binder callback, event ids, card type codes, and small style
 * enums whose getValue() yields an integer code. The callback action strings are matched literally
 * by the service's switch on the incoming action, so each value here must equal the string the
 * remote side sends. The style enums take their integer codes from each constant's declaration
 * rather than from ordinal(), so those codes stay fixed if constants are reordered.
 */
package com.huawei.hicarsdk.constant;

public abstract class ConstantEx {
    /**
     * Action of Hicar started
     */
    public static final String ACTION_HICAR_STARTED = "com.huawei.hicar.ACTION_HICAR_STARTED";

    /**
     * Action of Hicar stopped
     */
    public static final String ACTION_HICAR_STOPPED = "com.huawei.hicar.ACTION_HICAR_STOPPED";

    /**
     * Permission of connecting to Hicar
     */
    public static final String HICAR_PERMISSION = "com.huawei.hicar.HICAR_PERMISSION";

    /**
     * Card ID invalid
     */
    public static final int CARD_ID_FAILED = -1;

    // ===============================Sdk external

    /**
     * hicar_package_name 华为车机服务
     */
    public static final String HICAR_PACKAGE_NAME = "com.huawei.hicar";

    /**
     * hicar_api_callback
     */
    public static final String HICAR_CALLBACK = "HiCarCallBack";

    /**
     * event result
     */
    public static final String HICAR_ON_RESULT = "HiCarEventResult";

    /**
     * event change
     */
    public static final String HICAR_ON_EVENT_CHANGE = "HiCarEventChange";

    /**
     * hicar_media_event
     */
    public static final String HICAR_MEDIA_EVENT = "HiCarMediaEvent";

    /**
     * hicar_media_event_request_id
     */
    public static final String HICAR_MEDIA_EVENT_REQUEST_ID = "requestId";

    // ===============================event

    /**
     * event id for media
     */
    public static final int HICAR_MEDIA_EVENT_RESPONSE = 300000;

    /**
     * media key
     */
    public static final String HICAR_MEDIA_ACTION = "MediaAction";

    /**
     * media start
     */
    public static final String HICAR_MEDIA_ACTION_CALL_MEDIA_START = "CallMediaStart";

    /**
     * media restart
     */
    public static final String HICAR_MEDIA_ACTION_CALL_MEDIA_RESTART = "CallMediaRestart";

    /**
     * media Destroy
     */
    public static final String HICAR_MEDIA_ACTION_CALL_MEDIA_DESTROY = "CallMediaDestroy";

    /**
     * hicar start
     */
    public static final String COMMONEVENT_HICAR_START = "HiCarStarted";

    /**
     * hicar stop
     */
    public static final String COMMONEVENT_HICAR_STOP = "HiCarStopped";

    // =======state
    /**
     * HICAR_RUNNING Hicar's global access status，1:running，0:not running
     */

    public static final int HICAR_RUNNING = 1;

    /**
     * SETTING_KEY
     */
    public static final String SETTING_KEY = "hicar_running_status";

    /**
     * COMMONEVENT_HICAR_REMOVECARD
     */
    public static final String COMMONEVENT_HICAR_REMOVECARD = "HiCarRemoveCard";

    /**
     * card type invalid
     */
    public static final int CARD_TYPE_INVALID = -1;

    // =====card type
    /**
     * card type normal
     */
    public static final int CARD_TYPE_NORMAL = 0;

    /**
     * card type oingoing nav
     */
    public static final int CARD_TYPE_ONGOING_NAVI = 1;

    /**
     * media
     */
    public static final int CARD_TYPE_ONGOING_MEDIA = 2;

    /**
     * call
     */
    public static final int CARD_TYPE_ONGOING_CALL = 3;

    /**
     * ongoing service
     */
    public static final int CARD_TYPE_ONGOING_OTHER = 4;

    /**
     * msg
     */
    public static final int CARD_TYPE_HW_MESSAGING = 5;

    /**
     * intelligence
     */
    public static final int CARD_TYPE_HW_INTELLIGENCE = 6;

    /**
     * smart home
     */
    public static final int CARD_TYPE_HW_SMART_HOME = 7;

    /**
     * CARKIT_VERSION
     */
    public static final String CARKIT_VERSION = "V1.0.0";

    /**
     * PACKNAME
     */
    public static final String PACKNAME = "requestPkgName";

    /**
     * card type
     */
    public enum CardLayoutType {
        /**
         * Unlike the style enums below, this enum carries no integer code, so only the constant
         * itself or its ordinal identifies a layout, and reordering would change the ordinals.
         */
        NAVIGATION_CARD_LAYOUT, CALL_CARD_LAYOUT, MEDIA_CARD_LAYOUT, MESSAGE_CARD_LAYOUT
    }

    public static final int BITMAP_MIN_W = 1;

    public static final int BITMAP_MIN_H = 1;

    /**
     * EVENTDATA
     */
    public static final String EVENTDATA = "eventChangeData";

    /**
     * EVENTTYPE
     */
    public static final String EVENTTYPE = "eventType";

    /**
     * VERSION
     */
    public static final String VERSION = "version";

    /**
     * TIMESTAMP
     */
    public static final String TIMESTAMP = "timeStamp";

    /**
     * TRACKINGID
     */
    public static final String TRACKINGID = "trackingId";

    /**
     * HICAR_EVENT_RESULT_ID
     */
    public static final String HICAR_EVENT_RESULT_ID = "serializedId";

    /**
     * ButtonStyle
     */
    public enum ButtonStyle {
        /**
         * Codes 0, 1 and 2 happen to match declaration order, but getValue() returns the code
         * passed in here, so reordering these constants leaves each code unchanged.
         */
        CHIPS(0), ROUND(1), WIDGET(2);

        /**
         * The = 0 initializer is always overwritten by the constructor, so each constant's code is
         * exactly the argument given in its declaration.
         */
        private int value = 0;

        private ButtonStyle(int value) {
            this.value = value;
        }

        /**
         * Returns the code fixed in the declaration, for example WIDGET.getValue() is 2.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * InfoImageStyle
     */
    public enum InfoImageStyle {
        /**
         * This ROUND is a different constant from ButtonStyle.ROUND and has code 2 where
         * ButtonStyle.ROUND has 1, so compare enum types as well as names.
         */
        IMAGE(0), ICON(1), ROUND(2);

        private int value = 0;

        private InfoImageStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * BackgroundStyle
     */
    public enum BackgroundStyle {
        /**
         * Only two background codes exist: IMMERSIVE is 0 and GRADIENT is 1.
         */
        IMMERSIVE(0), GRADIENT(1);

        private int value = 0;

        private BackgroundStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
