/*
 * Runs in-app navigation for one order, from route planning through pick-up, waiting, service and
 * completion. The constructors build a RouteManager around the NaviView, add listeners to the
 * shared AMapNavi instance and to network changes, and plot the pick-up and destination points.
 * Order updates from script (setOrderState, updateOrderInfo, updateOrderPoints) move naviPhase
 * forward and tell the RouteManager which status to draw. Route, arrival and guidance events come
 * back through driverRouteCallback and DriverNaviListener and are passed on as JSON strings to
 * JsFunctionCallback fields or as NaviStateCenter events. Spoken prompts are filtered per order
 * through ttsSentMap and ttsPlayedMap before TtsPlayer gets them. destroy detaches the route,
 * navigation and network listeners and nulls the callbacks, after which the destroyed flag makes
 * many listener methods return early.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import blmpkg.com.blm.business.sctx.NaviDeclarePage;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviForbiddenInfo;
import com.amap.api.navi.model.AMapNaviLimitInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapRestrictionInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXTestConfig;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.json.JsonUtil;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.ajx3.util.PathUtils;
import com.autonavi.minimap.ajx3.widget.AjxView;
import com.autonavi.minimap.common.R;
import com.autonavi.server.aos.serverkey;
import com.bailongma.ajx3.Ajx3Page;
import com.bailongma.ajx3.views.AmapAjxView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one RouteManager and one navigation listener adapter. While it is being
 * built, any manager already registered under the same managerKey has its adapter removed from the
 * shared AMapNavi, so engine events reach only the newest manager.
 */
public class DriverNaviManager extends BaseNaviManager {

    /**
     * Static, so it is shared by every instance. Each calculate-success and calculate-failure
     * callback in both listeners below sets it back to false, whichever listener reports the
     * result.
     */
    public static AtomicBoolean sCalcRouteRunning = new AtomicBoolean(false);

    /**
     * Obtained from AMapNavi.getInstance in the constructor and left null if that call throws
     * AMapException, which is why most uses check it for null first. destroy stops navigation,
     * calls the static AMapNavi.destroy and nulls this field.
     */
    public AMapNavi aMapNavi;

    /**
     * Wraps DriverNaviListener. It is kept as a field so that destroy, and the constructor of a
     * later manager with the same key, can remove exactly this adapter from the engine.
     */
    public AMapNaviListenerAdapter naviListenerAdapter;

    /**
     * Copied from every NaviInfo update. setNaviInfoCallback replays them to a newly set callback
     * when both are positive, and state 55000 resets both to zero so a stale value is not
     * replayed.
     */
    public float remainingDistance;//剩余距离
    public long remainingTime;//剩余时间

    /**
     * These script callbacks are set by the matching setters and nulled by the remove methods and
     * by destroy. Every call site checks for null first and passes a JSON string that carries
     * orderId, or a plain value for GPS and parallel-road status.
     */
    public JsFunctionCallback naviInfoCallback;   //导航状态回调
    public JsFunctionCallback gpsSignalCallback;  //Gps信号回调
    public JsFunctionCallback parallelRoadCallback;
    /**
     * Receives callbackType "1" with restriction, forbidden and limit data after a route
     * calculation succeeds, and callbackType "2" with one notification per engine route notice.
     */
    public JsFunctionCallback routeNotifyCallback;   // 地图路线诱导回调
    public JsFunctionCallback routeResultCallback;
    /**
     * Gets type 1 with mode 1 or 0 when a junction view is shown or hidden, and type 2 with the
     * navi view's show mode from onNaviViewShowMode.
     */
    public JsFunctionCallback naviModeCallback;  //导航模式回调
    public JsFunctionCallback pathStatusCallback; // 距离目的地回调

    /**
     * Rebuilt by parsePassengerWayPoints from the passenger list: one entry per pick-up or
     * drop-off, two for a passenger with both. It is set to null when no usable passenger entry
     * was parsed.
     */
    public List<WayPointInfo> wayPoints;
    /**
     * Markers drawn for passenger via points. Every rebuild, updateOrderInfo and destroy hides,
     * removes and destroys the old markers before the list is cleared or replaced.
     */
    public List<Marker> wayPointMarkers;

    /**
     * Captured from the navi view by updateOrderPoints. onViewModeChange compares it with 1 to
     * decide whether leaving the navigation view should only reconfigure it instead of ending
     * navigation.
     */
    public int mapMode;//导航时的地图模式记录

    /**
     * refreshRoute passes these to RouteManager.setOrderPoints. They are replaced only with
     * non-null coordinates, so a null argument keeps the previous point. setMapOffsets reads
     * pickUpPoi in phase 0 when serviceType is 3, so it must be set by then.
     */
    public Poi pickUpPoi = null;
    public Poi destPoi = null;

    // 开始导航之前是否需要播放语音
    public boolean playSound = false;
    /**
     * Created in the constructor and added to AMapNavi; destroy removes it again and nulls it.
     */
    public ParallelRoadListener parallelRoadListener = null;
    /**
     * Assigned by requestStartNavi after the declaration page is requested. Both buttons of that
     * page report Boolean.TRUE through it when it is set.
     */
    public com.autonavi.common.Callback naviStartCallback;

    /**
     * Written only by onPickupState (1), onWaitingState (2), onServiceStarted (3) and onComplete
     * (4), and each of these changes it only while routeManager exists. While it is still 0,
     * setMapOffsets moves the camera directly instead of setting route padding.
     */
    public int naviPhase = 0; // 0 准备出发 1 接驾 2 等待 3 服务 4 完成

    /**
     * Set by setPendingFinish. When true, agreeing on the declaration page records consent but
     * does not start navigation.
     */
    public boolean pendingFinish = false;

    /**
     * Raw JSON of the previous updateOrderPoints call. An identical repeat that has
     * isUploadRouteMsg set re-uploads the current route, while a different payload makes the
     * current order state uploadable again.
     */
    public String lastRouteParam = null;

    /**
     * Both maps are keyed by order id. ttsSentMap records that the order's first prompt has been
     * handled, so the prefix phrase is not prepended again. ttsPlayedMap holds an opening prompt
     * that was held back or already played once, which blocks repeats and gives restoreTts
     * something to play.
     */
    public HashMap<String, String> ttsSentMap = new HashMap<>();
    public HashMap<String, String> ttsPlayedMap = new HashMap<>();

    /**
     * Reset to 0 by startNavi and incremented after each prompt spoken during navigation.
     * applyTtsRules runs before the increment, so the first prompt of a session matches rules with
     * serial 0, the second serial 1, and so on.
     */
    public int ttsSerial;
    /**
     * Set by restoreTts once it has played the held opening prompt. While true, later opening
     * prompts of the second kind are dropped. updateOrderPoints clears it so a changed route can
     * announce again.
     */
    public boolean departurePrepared = false;
    /**
     * True from the moment the network is lost or navigation starts offline until a recalculation
     * runs. Regaining the network triggers recalculation only while it is set.
     */
    public boolean countDownNetwork = false;

    /**
     * Set as the last step of destroy. Listener methods that check it return early instead of
     * touching released callbacks or sending events.
     */
    public boolean destroyed = false;
    public NaviView naviView;

    /**
     * JSON with "path" and "param", given by requestStartNavi. When it is non-null, entering the
     * navigation view opens that Ajx page instead of sending the onStartNavi event.
     */
    public String sourceTag;

    public boolean naviQuiet = false;
    /**
     * The jsonData passed to requestStartNavi. setMapTypeMode reads its "padding" object to set
     * margins on the navigation layout.
     */
    public String viewPaddingJson;
    /**
     * True after a successful route calculation. It is cleared by a failed calculation, by every
     * order-state change and by error 1001. startSdkNavi and recalculateRouteIfNeeded both check
     * it.
     */
    public boolean routeCalculated = false;
    /**
     * Created fresh by setMapTypeMode. closeNavi and onNaviBackClick set its margins directly, so
     * setMapTypeMode must have run once before either is used.
     */
    public RelativeLayout.LayoutParams fullScreenParams;
    /**
     * Makes sure the auto-navigation tip is added to only one prompt per manager. restoreTts sets
     * it even when no tip was added.
     */
    public boolean ttsPrefixApplied = false;
    /**
     * Set by updateOrderPoints. The next time the view leaves navigation mode while mapMode is 1,
     * the flag is cleared and the view is configured again instead of navigation being stopped.
     */
    public boolean naviViewParamsSet = false;
    /**
     * Starts at 0, so the first setOrderState call with any non-zero state is always processed.
     * Repeating the same state is ignored.
     */
    public int lastOrderState;

    //上报算路结果log
    public String calcSource = "first_calculate_route";
    /**
     * Order states whose route has been uploaded. canRecalculate refuses to upload again for a
     * state in this list, and updateOrderPoints removes the current state when the order's points
     * change.
     */
    public List<Integer> uploadedOrderStates;

    /**
     * False until the first spoken prompt of a navigation session, which first clears the
     * TtsPlayer queue. restoreTts also sets it.
     */
    public boolean pathSaved = false;
    /**
     * Set when the order reaches state 65000. It is one of the three conditions for adding the
     * auto-navigation tip to a prompt.
     */
    public boolean naviStarted = false;

    /**
     * Created with this manager and nulled by destroy, which is why every proxied setter below
     * checks it for null first.
     */
    public NaviInfoProxy naviViewProxy = new NaviInfoProxy(this);
    /**
     * Only message what 0 is used. It is the delayed network or route retry, handled by
     * NaviHandler.handleMessage.
     */
    public NaviHandler handler = new NaviHandler(this);
    /**
     * Base value for zIndexOf("startEnd"), which increments it before returning. resetZIndex puts
     * it back to 201.
     */
    public int zIndexCounter = 201;
    /**
     * Inflated on every tap of the settings button and cleared when the back button leaves
     * navigation.
     */
    public View naviSettingView = null;
    public RelativeLayout naviContainer = null;
    public boolean customViewShown = false;
    /**
     * Custom view from the proxy, added to naviContainer when navigation view mode starts and
     * removed when it ends; customViewShown keeps it from being added twice.
     */
    public View customMiddleView;

    public IAjxContext ajxContext;
    public RelativeLayout naviRootLayout;
    public NaviViewConfig naviViewConfig;
    /**
     * A 60 dp square, converted to pixels against the top activity. configureNaviView adds its
     * margins and position rules.
     */
    public RelativeLayout.LayoutParams middleViewParams;
    /**
     * Created in the constructor and nulled by destroy. Methods that use it without a null check
     * must not run after destroy.
     */
    public RouteManager routeManager;

    /**
     * Returns null from both methods. It is given to RouteManager by the first constructor and by
     * applyViewOffsets, and cleared in destroy.
     */
    public AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    };

    /**
     * Events from the route manager itself, as opposed to DriverNaviListener, which wraps the
     * AMapNavi engine. Each event is logged with the order id before it is acted on.
     */
    public DriverRouteManager.DriverRouteCallback driverRouteCallback = new DriverRouteManager.DriverRouteCallback() {
        // Logs the arrival, broadcasts onArriveDestination through NaviStateCenter and then
        // notifies the order service registered in ServiceRegistry.
        @Override
        public void onArriveDestination() {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "DriverRouteCallback.onArriveDestination");
            properties.put("orderId", getOrderId());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);

            NaviStateCenter.getInstance().sendEvent("onArriveDestination", null);
            ServiceRegistry.getInstance().getOrderService().onArriveDestination();
        }

        // Sends the same event name as destination arrival, but does not call the order service.
        @Override
        public void onArrivePickUpPosition() {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "DriverRouteCallback.onArrivePickUpPosition");
            properties.put("orderId", getOrderId());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);

            NaviStateCenter.getInstance().sendEvent("onArriveDestination", null);
        }

        // The way point's user id is logged as orderId and sent as subOrderId, next to the
        // manager's own order id, in the onArrivedWayPoint event.
        @Override
        public void onArriveWayPoint(WayPointInfo wayPointInfo) {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "DriverRouteCallback.onArriveWayPoint");
            properties.put("lat", "" + wayPointInfo.getPosition().latitude);
            properties.put("lon", "" + wayPointInfo.getPosition().longitude);
            properties.put("orderId", wayPointInfo.getUserId());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);
            HashMap<String, String> params = new HashMap<>();
            params.put("orderId", getOrderId());
            params.put("subOrderId", wayPointInfo.getUserId());
            NaviStateCenter.getInstance().sendEvent("onArrivedWayPoint", params);
        }

        // Only clears the shared flag and logs the order id; routeCalculated is left as it is.
        @Override
        public void onCalculateRouteFailure() {
            sCalcRouteRunning.set(false);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                SdkLogger.logMessage("sdk", "sdk_callback", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logs the first and last coordinates of the new path, uploads the path once for the
        // current order state when canRecalculate allows it, and then reports restriction details
        // to script.
        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
            sCalcRouteRunning.set(false);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("action", "sdk_calc_route_success");
                if (aMapNavi != null) {
                    // Only the first and last points are logged. An empty coordinate list makes
                    // get(0) throw, and the catch below skips just this log, so the upload and
                    // script report still run.
                    List<NaviLatLng> coordList = aMapNavi.getNaviPath().getCoordList();
                    NaviLatLng start = coordList.get(0);
                    // Each value is rounded half-up to 7 decimals, e.g. 116.123456789 becomes
                    // 116.1234568. It is written as "longitude,latitude".
                    double long1 = new BigDecimal(start.getLongitude()).setScale(7,
                            BigDecimal.ROUND_HALF_UP).doubleValue();
                    double lat1 = new BigDecimal(start.getLatitude()).setScale(7, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    jsonObject.put("path_start", long1 + "," + lat1);
                    NaviLatLng end = coordList.get(coordList.size() - 1);
                    double long2 = new BigDecimal(end.getLongitude()).setScale(7, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    double lat2 = new BigDecimal(end.getLatitude()).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
                    jsonObject.put("path_end", long2 + "," + lat2);
                }
                SdkLogger.logMessage("sdk", "sdk_calc_route_success", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (aMapNavi != null) {
                AMapNaviPath path = aMapNavi.getNaviPath();

                // Sets the log source to the first-calculation label before uploading;
                // updateOrderPoints uses a different label for re-uploads.
                if (canRecalculate()) {
                    calcSource = "first_calculate_route";
                    uploadNaviPath(path);
                }

                // The route data object holds restrictionInfo, forbiddenInfos and
                // trafficIncidentInfos, each only when the path has that data, so script must
                // treat every key as optional.
                if (routeNotifyCallback != null) {
                    JSONObject o = new JSONObject();
                    try {
                        JSONObject routeObject = new JSONObject();

                        AMapRestrictionInfo restrictionInfo = path.getRestrictionInfo();
                        if (restrictionInfo != null) {
                            JSONObject info = new JSONObject();
                            info.put("titleType", restrictionInfo.getTitleType());
                            info.put("title", restrictionInfo.getRestrictionTitle());
                            info.put("tips", restrictionInfo.getRestrictionDesc());
                            // cityCode is always sent as an empty string.
                            info.put("cityCode", "");
                            routeObject.put("restrictionInfo", info);
                        }

                        // Each forbidden entry carries type, vehicle type and description,
                        // coordinates, time description and road name. The array is attached only
                        // when the list is non-empty.
                        JSONArray forbiddenArray = new JSONArray();
                        List<AMapNaviForbiddenInfo> forbiddenInfos = path.getForbiddenInfos();
                        if (forbiddenInfos != null && forbiddenInfos.size() > 0) {
                            JSONObject forbiddenInfoObj;
                            for (AMapNaviForbiddenInfo limitInfo : forbiddenInfos) {
                                forbiddenInfoObj = new JSONObject();
                                forbiddenInfoObj.put("type", limitInfo.forbiddenType);
                                forbiddenInfoObj.put("vehicleType", limitInfo.carType);
                                forbiddenInfoObj.put("vehicleTypeDesc", limitInfo.carTypeDesc);
                                forbiddenInfoObj.put("lon", limitInfo.longitude);
                                forbiddenInfoObj.put("lat", limitInfo.latitude);
                                forbiddenInfoObj.put("timeDescription", limitInfo.forbiddenTime);
                                forbiddenInfoObj.put("roadName", limitInfo.roadName);
                                forbiddenArray.put(forbiddenInfoObj);
                            }
                            routeObject.put("forbiddenInfos", forbiddenArray);
                        }

                        // Limit infos go out under the key trafficIncidentInfos, with their type
                        // as titleType and the current road name as title.
                        JSONArray limitedInfoArray = new JSONArray();
                        List<AMapNaviLimitInfo> limitInfoList = path.getLimitInfos();
                        if (limitInfoList != null && limitInfoList.size() > 0) {
                            JSONObject limitInfoObj;
                            for (AMapNaviLimitInfo limitInfo : limitInfoList) {
                                limitInfoObj = new JSONObject();
                                limitInfoObj.put("titleType", limitInfo.type);
                                limitInfoObj.put("lon", limitInfo.longitude);
                                limitInfoObj.put("lat", limitInfo.latitude);
                                limitInfoObj.put("title", limitInfo.currentRoadName);
                                limitedInfoArray.put(limitInfoObj);
                            }
                            routeObject.put("trafficIncidentInfos", limitedInfoArray);
                        }

                        // Type "1" marks this as the calculation result, as opposed to type "2"
                        // from onNaviRouteNotify.
                        o.put("callbackType", "1");
                        o.put("data", routeObject);

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("orderId", getOrderId());
                            jsonObject.put("msg", "callbackJs");
                            SdkLogger.logMessage("sdk", "sdk_calc_route_success", jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        routeNotifyCallback.callback(o.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Only non-zero codes are logged; " - " in the message becomes "-" before logging.
        @Override
        public void onError(int errCode, String msg) {
            if (errCode != 0) {
                Map<String, String> properties = new HashMap<>();
                properties.put("action", "DriverRouteCallback.onError");
                properties.put("value", "" + errCode);
                properties.put("msg", msg.contains(" - ") ? msg.replace(" - ", "-") : msg);
                properties.put("orderId", getOrderId());
                SdkLogger.logProperties("sdk", "sdk_callback", properties);
            }

            // For code 1001 the route is marked as not calculated and a 5-second retry replaces
            // any pending one. NaviHandler then recalculates if the device is online, or starts
            // the 5-minute countdown.
            if (errCode == 1001) {
                routeCalculated = false;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 5000L);
            }
        }

        // Only the remaining distance and estimated time are forwarded; the first two parameters
        // are ignored.
        @Override
        public void onRouteStatusChange(float distance, long time, float remainingDistance, long estimatedTime) {
            if (pathStatusCallback != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", getOrderId());
                    o.put("remainingDistance", remainingDistance);
                    o.put("estimatedTime", estimatedTime);
                    pathStatusCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns false for every route list.
        @Override
        public boolean onSelectRoute(List<NaviPathInfo> infoList) {
            return false;
        }
    };

    /**
     * 路线选择回调
     */
    public DriverRouteManager.OnSelectRouteListener onSelectRouteListener = new DriverRouteManager.OnSelectRouteListener() {

        // Called after a route is chosen. Every choice is logged, but only source 0 is announced
        // to NaviStateCenter as onClientSelectRoute.
        @Override
        public void onSelectRouteId(String routeId, int selectFrom) {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "OnSelectRouteListener.onSelectRouteId()");
            properties.put("routeId", routeId);
            properties.put("source", "" + selectFrom);
            SdkLogger.logProperties("sdk", "sdk_client_select_route", properties);

            if (selectFrom == 0) {
                NaviStateCenter.getInstance().sendEvent("onClientSelectRoute", null);
            }

            SdkLogger.getInstance().print("\u9009\u8def\u6210\u529f\u540e\u7684\u8def\u7ebfID\uff1a" + routeId
                    + "\uff0c\u6765\u6e90\u7c7b\u578b\uff1a" + selectFrom, null);
        }
    };

    /**
     * 导航回调，包括语音播报文字的处理
     */
    public AjxNaviInfoCallback DriverNaviListener = new AjxNaviInfoCallback() {
        // Engine listener, wrapped by naviListenerAdapter. hideCross and hideModeCross both report
        // type 1 with mode 0; showCross and showModeCross report the same with mode 1.
        @Override
        public void hideCross() {
            if (naviModeCallback != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", getOrderId());
                    o.put("type", 1);
                    o.put("mode", 0);
                    naviModeCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void hideModeCross() {
            if (naviModeCallback != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", getOrderId());
                    o.put("type", 1);
                    o.put("mode", 0);
                    naviModeCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // closeNavi runs first, which requires fullScreenParams to exist. onStopNavi is sent even
        // after destroy, but the arrival event only while the manager is alive.
        @Override
        public void onArriveDestination() {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "AjxNaviInfoCallback.onArriveDestination");
            properties.put("orderId", getOrderId());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);
            closeNavi();
            NaviStateCenter.getInstance().sendEvent("onStopNavi", null);
            if (destroyed) return;
            NaviStateCenter.getInstance().sendEvent("onArriveDestination", null);
        }

        // The index argument is not used; the event is only logged.
        @Override
        public void onArrivedWayPoint(int arg0) {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "AjxNaviInfoCallback.onArrivedWayPoint");
            properties.put("orderId", getOrderId());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);
        }

        // The int-code failure and success variants only clear the shared flag. The
        // AMapCalcRouteResult variants further down also update routeCalculated and notify script.
        @Override
        public void onCalculateRouteFailure(int i) {
            sCalcRouteRunning.set(false);
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            sCalcRouteRunning.set(false);
        }

        // Filters every engine prompt before it is spoken. It logs the raw text and reports one
        // marker phrase, then stops if destroyed or quiet. For shared rides it swaps a via phrase
        // for the first passenger's text, then decides per order whether to prepend the prefix
        // phrase, hold an opening prompt, drop a repeat, or add tips and rules before speaking.
        @Override
        public void onGetNavigationText(String content) { // TTS 播放文字
            String newTts = content;
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "MyNaviListener.onGetNavigationText before");
            properties.put("orderId", getOrderId());
            properties.put("soundStr", content);
            properties.put("isInNavi", "" + isInNavi());
            properties.put("isPlaySound", "" + playSound);
            properties.put("hasDestroy", "" + destroyed);
            properties.put("isNaviQuietMode", "" + naviQuiet);
            properties.put("DriverRouteManager", "" + routeManager);
            SdkLogger.logProperties("sdk", "sdk_playTTS", properties);

            // Prompts containing this phrase are tracked with order id and state before any
            // filtering, so they are reported even when nothing is spoken.
            if (content.contains("\u5907\u9009\u8def\u7ebf")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content", content);
                    jsonObject.put("orderid", getOrderId());
                    jsonObject.put("orderstate", getOrderState());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Tracker.track("dri-Navigation", "Broadcast", jsonObject);
            }

            // After destroy nothing below runs, so no prompt is spoken and the second log entry is
            // not written.
            if (destroyed) return;

            // The quiet flag of the settings panel is set again from config on every prompt: "3"
            // turns it on and any other value, including a missing one, turns it off.
            if (DriverSettings.getInstance().getActionConfig().getString("playsound", "").equals("3")) {
                NaviSettingPanel.getInstance(appContext).setQuietMode(true);
            } else {
                NaviSettingPanel.getInstance(appContext).setQuietMode(false);
            }

            if (NaviSettingPanel.getInstance(appContext).isQuietMode()) {
                return;
            }

            // Only the first passenger's TTS settings are used. The via phrase is replaced only
            // when that passenger has replacement switched on.
            if (carSharingOrder) {
                ArrayList<PassengerWayPoint> passengers = passengerWayPoints;
                if (passengers != null && passengers.size() > 0) {
                    PassengerWayPoint via = passengerWayPoints.get(0);
                    if (via.ttsReplaceEnabled && content.contains("\u9014\u7ecf\u70b9")) {
                        newTts = content.replace("\u9014\u7ecf\u70b9", via.ttsReplaceMsg);
                    }
                }
            }

            // Inside navigation, opening prompts are deduplicated per order and all other prompts
            // go through the tip, end-tip and rule steps before being spoken.
            if (isInNavi()) {
                // First prompt for this order: an ordinary prompt gets the prefix phrase and a
                // comma put in front, e.g. "X" becomes "<prefix>,X", and the order is marked so
                // this happens once.
                if (ttsSentMap.get(getOrderId()) == null) {
                    if (!newTts.contains("\u5f00\u59cb\u5bfc\u822a") && !newTts.contains("\u51c6\u5907\u51fa\u53d1")) {
                        ttsSentMap.put(getOrderId(), "\u5f00\u59cb\u5bfc\u822a");
                        newTts = "\u5f00\u59cb\u5bfc\u822a," + newTts;
                    } else {
                        // A first prompt that is itself an opening prompt is dropped if one is
                        // already held. The second opening phrase is stored as held and dropped
                        // once restoreTts has played a prompt; the prefix phrase marks the order
                        // as handled.
                        if (ttsPlayedMap.containsKey(getOrderId())) {
                            return;
                        }
                        if (newTts.contains("\u51c6\u5907\u51fa\u53d1")) {
                            ttsPlayedMap.put(getOrderId(), newTts);
                            if (departurePrepared) {
                                return;
                            }
                        } else if (newTts.contains("\u5f00\u59cb\u5bfc\u822a")) { // 没有准备出发 则播放 开始导航
                            ttsSentMap.put(getOrderId(), newTts);
                        }
                    }
                } else if (newTts.contains("\u51c6\u5907\u51fa\u53d1")) {
                    // After the first prompt, the second opening phrase is spoken only once per
                    // order and never after restoreTts has played.
                    if (departurePrepared || ttsPlayedMap.containsKey(getOrderId())) {
                        return;
                    }
                    ttsPlayedMap.put(getOrderId(), newTts);
                } else if (newTts.contains("\u5f00\u59cb\u5bfc\u822a")) {
                    // A prompt with the prefix phrase replaces the marker stored for this order.
                    ttsSentMap.put(getOrderId(), newTts);
                }

                // The first prompt spoken in a session clears whatever TtsPlayer still has queued.
                if (!pathSaved) {
                    TtsPlayer.getInstance().clear();
                    pathSaved = true;
                }

                // Every occurrence of the prefix phrase is removed, so the marker prepended above
                // is not spoken; "<prefix>,X" becomes ",X".
                String ttsText = newTts.replace("\u5f00\u59cb\u5bfc\u822a", "");

                // The auto-navigation tip is added only when auto-navi mode is 1, the order has
                // reached service, and the stored driverAutoNavi setting is the string "true".
                // ttsPrefixApplied limits this to one prompt.
                if (DriverSettings.getInstance().getAutoNaviMode() == 1 && naviStarted
                        && TextUtils.equals(readDriverAutoNaviSetting(), "true")) {
                    if (ttsText.startsWith("\u5f00\u59cb\u5bfc\u822a")) {
                        if (!ttsPrefixApplied) {
                            // Both opening phrases are four characters long: indexOf of the last
                            // one plus 1 gives 4, and substring(4) resumes after the phrase. The
                            // result is phrase, comma, tip, then the rest of the prompt.
                            ttsText = ttsText.substring(0, ttsText.indexOf("\u822a") + 1) + ","
                                    + DriverSettings.getInstance().getAutoNaviTip() + ttsText.substring(4);
                            ttsPrefixApplied = true;
                        }
                    } else if (ttsText.startsWith("\u51c6\u5907\u51fa\u53d1")) {
                        if (!ttsPrefixApplied) {
                            ttsText = ttsText.substring(0, ttsText.indexOf("\u53d1") + 1) + ","
                                    + DriverSettings.getInstance().getAutoNaviTip() + ttsText.substring(4);
                            ttsPrefixApplied = true;
                        }
                    } else if (!ttsPrefixApplied) {
                        ttsText = ttsText + DriverSettings.getInstance().getAutoNaviTip();
                        ttsPrefixApplied = true;
                    }
                }

                // appendEndTip comes from the base class. When it is set and the prompt contains
                // the end phrase, the configured end tip is appended.
                String withEndTip = ttsText.contains("\u5bfc\u822a\u7ed3\u675f") && appendEndTip
                        ? ttsText + DriverSettings.getInstance().getNaviEndTip() : ttsText;

                // Rules are applied to the final text before the serial advances, so a rule's
                // serial matches the index of the prompt it targets, counted from 0.
                newTts = applyTtsRules(withEndTip);
                ttsSerial++;

                // useImmediateTts picks speakNow over the queued speak.
                if (SdkConfig.useImmediateTts) {
                    TtsPlayer.getInstance().speakNow(newTts);
                } else {
                    TtsPlayer.getInstance().speak(newTts);
                }
            } else {
                // Outside navigation with sound off, nothing is spoken. Opening prompts are saved
                // for restoreTts with one leading comma removed, e.g. ",<phrase>Y" is stored as
                // "<phrase>Y", replacing any earlier saved prompt.
                if (!playSound) {
                    if (newTts.contains("\u5f00\u59cb\u5bfc\u822a") || newTts.contains("\u51c6\u5907\u51fa\u53d1")) {
                        ttsPlayedMap.remove(getOrderId());
                        String trimmed = newTts.startsWith(",\u51c6\u5907\u51fa\u53d1")
                                || newTts.startsWith(",\u5f00\u59cb\u5bfc\u822a") ? newTts.substring(1) : newTts;
                        ttsPlayedMap.put(getOrderId(), trimmed);
                    }
                    return;
                }
                // With sound allowed outside navigation, only the first-prompt prefix rule
                // applies; tips and rules are skipped.
                if (ttsSentMap.get(getOrderId()) == null && !newTts.contains("\u5f00\u59cb\u5bfc\u822a")
                        && !newTts.contains("\u51c6\u5907\u51fa\u53d1")) {
                    ttsSentMap.put(getOrderId(), "\u5f00\u59cb\u5bfc\u822a");
                    newTts = "\u5f00\u59cb\u5bfc\u822a," + newTts;
                }
                if (SdkConfig.useImmediateTts) {
                    TtsPlayer.getInstance().speakNow(newTts);
                } else {
                    TtsPlayer.getInstance().speak(newTts);
                }
            }

            // Logs the text as spoken. Every early return above skips this entry.
            Map<String, String> playedProperties = new HashMap<>();
            playedProperties.put("action", "MyNaviListener.onGetNavigationText");
            playedProperties.put("orderId", getOrderId());
            playedProperties.put("soundStr", newTts);
            playedProperties.put("isInNavi", "" + isInNavi());
            playedProperties.put("isPlaySound", "" + playSound);
            SdkLogger.logProperties("sdk", "sdk_playTTS", playedProperties);
        }

        // The boolean goes to script as is, and only while the manager is alive.
        @Override
        public void onGpsSignalWeak(boolean weak) {
            if (destroyed) return;
            if (gpsSignalCallback != null) {
                gpsSignalCallback.callback(weak);
            }
        }

        // The failure is logged even after destroy; the NaviStateCenter event is sent only while
        // alive.
        @Override
        public void onInitNaviFailure() {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "AjxNaviInfoCallback.onInitNaviFailure");
            properties.put("orderId", getOrderId());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);

            if (destroyed) return;
            NaviStateCenter.getInstance().sendEvent("onInitNaviFailure", null);
        }

        @Override
        public void onInitNaviSuccess() {
            if (destroyed) return;
            NaviStateCenter.getInstance().sendEvent("onInitNaviSuccess", null);
        }

        @Override
        public void onLocationChange(AMapNaviLocation arg0) {
        }

        // Values are stored before the callback check so setNaviInfoCallback can replay them to a
        // callback registered later.
        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            if (naviInfo == null) return;
            remainingDistance = naviInfo.getPathRetainDistance();
            remainingTime = naviInfo.getPathRetainTime();
            if (naviInfoCallback != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", getOrderId());
                    o.put("remainingDistance", naviInfo.getPathRetainDistance());
                    o.put("estimatedTime", naviInfo.getPathRetainTime());
                    naviInfoCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Each engine route notice becomes a callbackType "2" payload with success, notice type,
        // distance, position, road name, reason and subtitle.
        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData notifyData) {
            if (destroyed) return;

            if (routeNotifyCallback != null && notifyData != null) {
                JSONObject o = new JSONObject();
                try {
                    JSONObject routeObject = new JSONObject();
                    routeObject.put("isSuccess", notifyData.isSuccess());
                    routeObject.put("routeStatus", notifyData.getNotifyType());
                    routeObject.put("distance", notifyData.getDistance());
                    routeObject.put("lon", notifyData.getLongitude());
                    routeObject.put("lat", notifyData.getLatitude());
                    routeObject.put("roadName", notifyData.getRoadName());
                    routeObject.put("reason", notifyData.getReason());
                    routeObject.put("subTitle", notifyData.getSubTitle());
                    o.put("callbackType", "2");
                    o.put("data", routeObject);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("orderId", getOrderId());
                        jsonObject.put("msg", "callbackJs");
                        SdkLogger.logMessage("sdk", "sdk_onNaviRouteNotify", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    routeNotifyCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Does not recalculate here; it posts NaviNeedRecalculate to the Ajx side with the source
        // "driveManager.trafficJam" and logs the same fields.
        @Override
        public void onReCalculateRouteForTrafficJam() {
            try {
                JSONObject postData = new JSONObject();
                postData.put("source", "driveManager.trafficJam");
                postData.put("order_id", getOrderId());
                Ajx.getInstance().postModuleMessageToAjx("NaviNeedRecalculate", postData.toString());
                Map<String, String> properties = new ArrayMap<>();
                properties.put("source", "driveManager.trafficJam");
                properties.put("order_id", getOrderId());
                SdkLogger.logProperties("sdk", "NaviNeedRecalculate", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same message as the traffic-jam case, with the source "driveManager.Yaw".
        @Override
        public void onReCalculateRouteForYaw() { //偏航回调
            try {
                JSONObject postData = new JSONObject();
                postData.put("source", "driveManager.Yaw");
                postData.put("order_id", getOrderId());
                Ajx.getInstance().postModuleMessageToAjx("NaviNeedRecalculate", postData.toString());
                Map<String, String> properties = new ArrayMap<>();
                properties.put("source", "driveManager.Yaw");
                properties.put("order_id", getOrderId());
                SdkLogger.logProperties("sdk", "NaviNeedRecalculate", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only logs the start; the destroyed check is the last statement and changes nothing.
        @Override
        public void onStartNavi(int type) {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "AjxNaviInfoCallback.onStartNavi");
            properties.put("orderId", getOrderId());
            SdkLogger.logProperties("sdk", "sdk_onStartNavi", properties);

            if (destroyed) return;
        }

        @Override
        public void showCross(AMapNaviCross arg0) {
            if (naviModeCallback != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", getOrderId());
                    o.put("type", 1);
                    o.put("mode", 1);
                    naviModeCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void showModeCross(AMapModelCross arg0) {
            if (naviModeCallback != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", getOrderId());
                    o.put("type", 1);
                    o.put("mode", 1);
                    naviModeCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The toast is shown even after destroy. While alive, the route is marked not calculated
        // and script gets Boolean.FALSE.
        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult result) {
            sCalcRouteRunning.set(false);

            Map<String, String> properties = new HashMap<>();
            properties.put("action", "AjxNaviInfoCallback.onCalculateRouteFailure");
            properties.put("orderId", getOrderId());
            properties.put("CalcRouteType", "" + result.getCalcRouteType());
            properties.put("error code", "" + result.getErrorCode());
            properties.put("msg", result.getErrorDetail());
            SdkLogger.logProperties("sdk", "sdk_calc_route_fail", properties);

            ToastUtil.show(ResUtil.getString(R.string.navi_net_fail));

            if (destroyed) return;

            routeCalculated = false;
            if (routeResultCallback != null) {
                routeResultCallback.callback(Boolean.FALSE);
            }
        }

        // Tracks the calculation type, clears the shared flag and logs; while alive, it marks the
        // route calculated, which lets recalculateRouteIfNeeded and startSdkNavi skip another
        // calculation, and sends Boolean.TRUE.
        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "" + result.getCalcRouteType());
                jsonObject.put("orderid", getOrderId());
                jsonObject.put("orderstate", getOrderState());
                Tracker.track("dri-Navigation", "Calculatetheway", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sCalcRouteRunning.set(false);

            Map<String, String> properties = new HashMap<>();
            properties.put("action", "AjxNaviInfoCallback.onCalculateRouteSuccess");
            properties.put("orderId", getOrderId());
            properties.put("CalcRouteType", "" + result.getCalcRouteType());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);

            if (destroyed) return;

            routeCalculated = true;

            if (routeResultCallback != null) {
                routeResultCallback.callback(Boolean.TRUE);
            }
        }

        // This and the remaining overrides have empty bodies, so these engine events are received
        // and ignored.
        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {
        }

        @Override
        public void hideLaneInfo() {
        }

        @Override
        public void notifyParallelRoad(int arg0) {
        }

        @Override
        public void onEndEmulatorNavi() {
        }

        @Override
        public void onGetNavigationText(int arg0, String content) {
        }

        @Override
        public void onGpsOpenStatus(boolean status) {
        }

        @Override
        public void onInnerNaviInfoUpdate(InnerNaviInfo arg0) {
        }

        @Override
        public void onInnerNaviInfoUpdate(InnerNaviInfo[] arg0) {
        }

        @Override
        public void onPlayRing(int arg0) {
        }

        @Override
        public void onSelectRouteId(int arg0) {
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreas) {
        }

        @Override
        public void onStopNavi() {
        }

        @Override
        public void onSuggestChangePath(long arg0, long arg1, int arg2, String arg3) {
        }

        @Override
        public void onTrafficStatusUpdate() {
        }

        @Override
        public void onUpdateNaviPath() {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo arg0) {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat arg0) {
        }

        @Override
        public void updateBackupPath(NaviPath[] arg0) {
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] arg0) {
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo arg0, AMapNaviCameraInfo arg1, int arg2) {
        }
    };

    /**
     * Losing the network sets the countdown flag, shows a toast and schedules a check in 5
     * minutes. Any other state triggers recalculation only if such a countdown was started.
     */
    public NetworkMonitor.Listener networkStateListener = new NetworkMonitor.Listener() {
        @Override
        public void onNetworkStateChanged(NetworkMonitor.State type) {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "networkStateChanged");
            properties.put("isInNavi", "" + isInNavi());
            properties.put("type", "" + type);
            properties.put("hasCountDownNetwork", "" + countDownNetwork);
            SdkLogger.logProperties("sdk", "network_state", properties);
            if (type == NetworkMonitor.State.NONE) {//无网环境
                countDownNetwork = true;
                ToastUtil.show(ResUtil.getString(R.string.error_network_failure_retry));
                startNetworkCountDown();
            } else if (countDownNetwork) { // 有网络 并启动过计时器 则重新算路
                recalculateRouteIfNeeded();
            }
        }
    };

    /**
     * Button and mode events from the navi view. The first constructor installs it directly; the
     * second relies on applyViewOffsets to install it.
     */
    public NaviViewListener naviViewListener = new NaviViewListener() {
        // The map style sent to NaviStateCenter is 1 when the map reports type 3 and 2 otherwise.
        @Override
        public void onMapTypeChanged(NaviViewConfig.MapType mapType) {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "AjxNaviInfoCallback.onMapTypeChanged");
            properties.put("orderId", getOrderId());
            SdkLogger.logProperties("sdk", "sdk_callback", properties);

            int type = MapContainer.getInstance().getMap().getMapType() == 3 ? 1 : 2;
            NaviStateCenter.getInstance().setMapStyle(type);
        }

        // Clears the navigation margins, switches the view back to display mode 0 after 10 ms, and
        // sets navi source 2 so exitNaviByHand also stops speech. Returning true reports the click
        // as handled.
        @Override
        public boolean onNaviBackClick() {
            fullScreenParams.setMargins(0, 0, 0, 0);
            naviRootLayout.setLayoutParams(fullScreenParams);

            // The display-mode switch is posted instead of done inline, so it runs after the new
            // layout params are applied.
            naviRootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    naviView.setDisplayMode(0);
                }
            }, 10L);

            naviSettingView = null;

            NaviStateCenter.getInstance().setNaviSource(2);
            exitNaviByHand();
            NaviStateCenter.getInstance().sendEvent("onStopNavi", null);
            return true;
        }

        // A new settings view is inflated on every tap and handed to the panel. It is shown in
        // container slot 2 only when the top activity is a ContainerActivity.
        @Override
        public void onNaviSettingClick() {
            naviSettingView = LayoutInflater.from(appContext).inflate(R.layout.sctx_navi_set_layout, null);
            NaviSettingPanel.getInstance(appContext).setContentView(naviSettingView);
            NaviSettingPanel.getInstance(appContext).init();
            //通过Activity来展示通用的界面
            Activity activity = ActivityHolder.getTopActivity();
            if (activity instanceof ContainerActivity) {
                ((ContainerActivity) activity).showInContainer(2, naviSettingView);
            }
            NaviSettingPanel.getInstance(appContext).show();
        }

        // Reports the view's show mode as type 2, with the integer mode passed through unchanged.
        @Override
        public void onNaviViewShowMode(int naviMode) {//总览 跟随回调
            if (naviModeCallback != null) {
                JSONObject o = new JSONObject();
                try {
                    o.put("orderId", getOrderId());
                    o.put("type", 2);
                    o.put("mode", naviMode);
                    naviModeCallback.callback(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A non-zero state is treated as an error: it is logged, onNaviError is sent and nothing
        // else happens. naviModel 1 means navigation view mode has started; any other value ends
        // it.
        @Override
        public void onViewModeChange(int state, int naviModel) {
            if (state != 0) {
                Map<String, String> properties = new HashMap<>();
                properties.put("action", "onViewModeChange");
                properties.put("orderId", getOrderId());
                properties.put("code", "" + state);
                properties.put("naviModule", "" + naviModel);
                SdkLogger.logProperties("sdk", "sdk_callback", properties);
                NaviStateCenter.getInstance().sendEvent("onNaviError", null);
                return;
            }
            if (naviModel == 1) {
                setMapTypeMode(1);
                // Without a source tag a plain onStartNavi event is sent. With one, its path is
                // resolved against the current JS directory, marked as showing and opened as an
                // Ajx page with the tag's param. Invalid tag JSON skips both.
                if (sourceTag == null) {
                    NaviStateCenter.getInstance().sendEvent("onStartNavi", null);
                    NaviStateCenter.getInstance().setNaviShowing(true, "");
                } else {
                    try {
                        NaviStateCenter.getInstance().setNaviSource(0);
                        JSONObject object = new JSONObject(sourceTag);
                        String uiPath = object.optString("path");
                        String param = object.optString("param");
                        String resolved = resolveNaviPath(uiPath);
                        NaviStateCenter.getInstance().setNaviShowing(true, resolved);
                        sendToAjx(resolved, param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The custom middle view is added once per navigation session and removed again in
                // the ending branch below.
                if (!customViewShown) {
                    customViewShown = true;
                    customMiddleView = naviViewProxy.getCustomMiddleView();
                    if (customMiddleView != null) {
                        customMiddleView.setLayoutParams(middleViewParams);
                        naviContainer.addView(customMiddleView);
                    }
                }
            } else { //结束导航
                // After updateOrderPoints in map mode 1, the first exit only reconfigures the
                // navigation view and keeps navigation running. The flag is cleared, so the next
                // exit really stops.
                if (naviViewParamsSet && mapMode == 1) {
                    naviViewParamsSet = false;
                    configureNaviView(1);
                    return;
                }

                // Stopping navigation resets margins through setMapTypeMode(0), clears container
                // slots 0 to 3, marks navigation hidden and reports traffic as 1 or 0.
                NaviStateCenter.getInstance().sendEvent("onStopNavi", null);

                setMapTypeMode(0);

                Activity activity = ActivityHolder.getTopActivity();
                if (activity instanceof ContainerActivity) {
                    ContainerActivity manager = (ContainerActivity) activity;
                    manager.clearContainer(0);
                    manager.clearContainer(1);
                    manager.clearContainer(2);
                    manager.clearContainer(3);
                }

                NaviStateCenter.getInstance().setNaviShowing(false, null);

                if (NaviStateCenter.getInstance().getTrafficCallback() != null) {
                    NaviStateCenter.getInstance().getTrafficCallback()
                            .callback(naviView.getMap().isTrafficEnabled() ? 1 : 0);
                }

                //移除自定义的View
                if (customMiddleView != null) {
                    naviContainer.removeView(customMiddleView);
                    customMiddleView = null;
                    customViewShown = false;
                }
            }
        }

        @Override
        public void onSettingChanged(NaviViewConfig.Setting setting) {
        }

        @Override
        public void onOverviewButtonClick() {
        }

        @Override
        public void onSCTXNaviViewLoaded() {
        }
    };

    /**
     * Builds the manager on a given map. It installs the view listener, RouteManager and
     * info-window adapter itself and applies the stored offsets. RouteManager must exist before
     * setupRoute runs, because refreshRoute calls it.
     */
    public DriverNaviManager(IAjxContext context, AMap amap, NaviView naviView, RelativeLayout naviRootLayout, String viewId) {
        super(context, amap, true, viewId);
        this.naviView = naviView;
        this.ajxContext = context;
        this.naviRootLayout = naviRootLayout;
        naviViewConfig = new NaviViewConfig();
        naviViewConfig.setRouteOverlayOptions(routeOverlayOptions);
        naviView.setNaviViewListener(naviViewListener);
        // 60 dp in both directions, measured against the top activity, which must exist at this
        // point.
        middleViewParams = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(ActivityHolder.getTopActivity(), 60),
                ScreenUtil.dp2px(ActivityHolder.getTopActivity(), 60));

        pathSaved = false;
        // Outside the publish environment the route SDK is put in test mode and given a test key.
        if (!"publish".equals(serverkey.getEnv())) {
            SCTXTestConfig.setTestEnable(true, 1);
            SCTXTestConfig.setTestKey("");
            SdkLogger.getInstance().print("\u8bbe\u7f6e\u5f00\u5e73key\uff1aSCTXTestConfig.setTestKey()", null);
        }

        // Keep-alive follows SdkConfig.keepAliveEnable.
        SCTXConfig.setKeepAliveEnable(SdkConfig.keepAliveEnable);

        // false means the route manager does not use the NaviView's own map; the second
        // constructor passes this choice in.
        routeManager = new RouteManager(naviView, appContext, routeOverlayOptions, false);
        routeManager.setMultipleRouteNaviMode(multipleRouteMode);
        routeManager.setCalculateRouteEnabled(true);
        routeManager.setOnSelectRouteListener(onSelectRouteListener);
        // showRouteWaiting 1 selects waiting mode 1 and shows the waiting time; any other value
        // selects mode 2 and hides it.
        routeManager.setWaitingRouteMode(showRouteWaiting == 1 ? 1 : 2);
        routeManager.setShowWaitingTime(showRouteWaiting == 1);
        // The cloud-config etaMode is used only when it is 1 and the order is a shared ride; every
        // other case passes 0.
        int etaMode = new PreferenceStore(PreferenceStore.Name.APP_Cloud_Config).getInt("etaMode", 0);
        SdkLogger.getInstance().print("DriverRouteManager etaMode: " + etaMode + " serviceType: " + serviceType
                + " mIsCarSharingOrder:" + carSharingOrder, null);
        if (etaMode == 1 && carSharingOrder) {
            routeManager.setEtaMode(appContext, etaMode);
        } else {
            routeManager.setEtaMode(appContext, 0);
        }
        routeManager.setNaviOption(naviOption);
        // Here destLatLng is non-null, so setupRouteWithVia uses it as the destination and
        // endLatLng is not needed as a fallback.
        if (destLatLng != null) {
            setupRouteWithVia(orderProperty, startLatLng, destLatLng, endLatLng);
        } else {
            setupRoute(orderProperty, startLatLng, endLatLng);
        }
        // The interval is given in seconds and passed on in milliseconds, e.g. 30 becomes 30000.
        // Zero or negative values leave the route manager's default.
        if (stopRecalcSeconds > 0) {
            routeManager.setStopRecalculateInterval(stopRecalcSeconds * 1000);
        }
        routeManager.setDriverRouteCallback(driverRouteCallback);
        routeManager.setInfoWindowAdapter(infoWindowAdapter);

        // A failure is only printed; aMapNavi stays null and the engine-dependent steps below are
        // skipped.
        try {
            aMapNavi = AMapNavi.getInstance(context.getNativeContext());
        } catch (AMapException e) {
            e.printStackTrace();
        }

        // Trace recording starts unless skipTraceRecord is set; destroy stops it under the same
        // condition.
        if (!skipTraceRecord) {
            TraceRecorder.getInstance().start(true);
        }

        // Parallel and elevated road flags reach script only while a callback is set and the phase
        // is pick-up or service.
        parallelRoadListener = new ParallelRoadListener() {
            @Override
            public void notifyParallelRoad(AMapNaviParallelRoadStatus status) {
                if (parallelRoadCallback != null && isPickupOrService()) {
                    int parallelRoadStatusFlag = status.getmParallelRoadStatusFlag();
                    int elevatedRoadStatusFlag = status.getmElevatedRoadStatusFlag();
                    Map<String, String> eventProperties = new HashMap<>();
                    eventProperties.put("action", "sctx.updateParallelRoadStatusFlag");
                    eventProperties.put("orderId", getOrderId());
                    eventProperties.put("value", "parallelStatus " + parallelRoadStatusFlag + " elevatedStatus " + elevatedRoadStatusFlag);
                    SdkLogger.logProperties("sdk", "sdk_callback", eventProperties);
                    parallelRoadCallback.callback(parallelRoadStatusFlag, elevatedRoadStatusFlag);
                }
            }
        };
        if (aMapNavi != null) {
            aMapNavi.addParallelRoadListener(parallelRoadListener); // 高架信息
        }

        // 移除旧实例的导航监听
        try {
            // Removes the previous manager's engine listener so prompts and events are not handled
            // twice. Any exception, including a failed cast or a null engine, is caught and only
            // printed.
            NaviManager oldManager = ManagerRegistry.getInstance().get(managerKey);
            if (oldManager != null) {
                aMapNavi.removeAMapNaviListener(((DriverNaviManager) oldManager).naviListenerAdapter);
                SdkLogger.getInstance().print("mAMapNavi.removeAMapNaviListener:" + oldManager, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the old listener is removed, so the new listener is the only one from
        // either manager on the engine.
        naviListenerAdapter = new AMapNaviListenerAdapter(DriverNaviListener);
        if (aMapNavi != null) {
            aMapNavi.addAMapNaviListener(naviListenerAdapter);
        }
        // Runs the full state handling for the constructed order state, since lastOrderState
        // starts at 0. RouteManager already exists, so the phase methods take effect.
        setOrderState(orderState);

        // With naviPhase still 0 this fits the camera to the start and end, or centers on the
        // pick-up point for serviceType 3.
        setMapOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom);

        NetworkMonitor.register(appContext, networkStateListener);

        // Way points are handed to RouteManager while the overlay's own way-point markers are
        // switched off, because passenger markers are drawn separately.
        if (wayPoints != null && wayPoints.size() > 0) {
            routeManager.setWayPoints(wayPoints);
            routeOverlayOptions.setWayPointVisible(false);// 不要显示途经点标记
        }
        // The car marker sits at z-index 251, above every passenger and route layer.
        if (routeManager.getCarMarker() != null) {
            routeManager.getCarMarker().setClickable(false);
            routeManager.getCarMarker().setZIndex(zIndexOf("car"));
        }

        // With the counter fresh at 201, the start marker gets 202 and the end marker 203, since
        // each zIndexOf("startEnd") call increments it. Both are hidden for shared rides.
        if (routeManager.getStartMarker() != null) {
            routeManager.getStartMarker().setClickable(false);
            routeManager.getStartMarker().setZIndex(zIndexOf("startEnd"));
            if (carSharingOrder) {
                routeManager.getStartMarker().setVisible(false);
            }
        }
        if (routeManager.getEndMarker() != null) {
            routeManager.getEndMarker().setClickable(false);
            routeManager.getEndMarker().setZIndex(zIndexOf("startEnd"));
            if (carSharingOrder) {
                routeManager.getEndMarker().setVisible(false);
            }
        }
    }

    /**
     * Builds the manager on the NaviView's own map. It does not install the view listener or
     * info-window adapter and does not apply offsets; applyViewOffsets must be called afterwards
     * to finish that wiring.
     */
    public DriverNaviManager(IAjxContext context, NaviView naviView, RelativeLayout naviRootLayout, String viewId,
            boolean useNaviViewMap) {
        super(context, naviView.getMap(), true, viewId);
        this.naviView = naviView;
        this.ajxContext = context;
        this.naviRootLayout = naviRootLayout;
        naviViewConfig = new NaviViewConfig();
        naviViewConfig.setRouteOverlayOptions(routeOverlayOptions);
        middleViewParams = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(ActivityHolder.getTopActivity(), 60),
                ScreenUtil.dp2px(ActivityHolder.getTopActivity(), 60));

        pathSaved = false;
        if (!"publish".equals(serverkey.getEnv())) {
            SCTXTestConfig.setTestEnable(true, 1);
            SCTXTestConfig.setTestKey("");
            SdkLogger.getInstance().print("\u8bbe\u7f6e\u5f00\u5e73key\uff1aSCTXTestConfig.setTestKey()", null);
        }

        SCTXConfig.setKeepAliveEnable(SdkConfig.keepAliveEnable);

        // useNaviViewMap is passed through from the caller here.
        routeManager = new RouteManager(naviView, appContext, routeOverlayOptions, useNaviViewMap);
        routeManager.setMultipleRouteNaviMode(multipleRouteMode);
        routeManager.setCalculateRouteEnabled(true);
        routeManager.setOnSelectRouteListener(onSelectRouteListener);
        routeManager.setWaitingRouteMode(showRouteWaiting == 1 ? 1 : 2);
        routeManager.setShowWaitingTime(showRouteWaiting == 1);
        int etaMode = new PreferenceStore(PreferenceStore.Name.APP_Cloud_Config).getInt("etaMode", 0);
        SdkLogger.getInstance().print("DriverRouteManager etaMode: " + etaMode + " serviceType: " + serviceType
                + " mIsCarSharingOrder:" + carSharingOrder, null);
        if (etaMode == 1 && carSharingOrder) {
            routeManager.setEtaMode(appContext, etaMode);
        } else {
            routeManager.setEtaMode(appContext, 0);
        }
        routeManager.setNaviOption(naviOption);
        if (destLatLng != null) {
            setupRouteWithVia(orderProperty, startLatLng, destLatLng, endLatLng);
        } else {
            setupRoute(orderProperty, startLatLng, endLatLng);
        }
        if (stopRecalcSeconds > 0) {
            routeManager.setStopRecalculateInterval(stopRecalcSeconds * 1000);
        }
        // No info-window adapter is set here; applyViewOffsets sets it later.
        routeManager.setDriverRouteCallback(driverRouteCallback);

        try {
            aMapNavi = AMapNavi.getInstance(context.getNativeContext());
        } catch (AMapException e) {
            e.printStackTrace();
        }

        if (!skipTraceRecord) {
            TraceRecorder.getInstance().start(true);
        }

        parallelRoadListener = new ParallelRoadListener() {
            @Override
            public void notifyParallelRoad(AMapNaviParallelRoadStatus status) {
                if (parallelRoadCallback != null && isPickupOrService()) {
                    int parallelRoadStatusFlag = status.getmParallelRoadStatusFlag();
                    int elevatedRoadStatusFlag = status.getmElevatedRoadStatusFlag();
                    Map<String, String> eventProperties = new HashMap<>();
                    eventProperties.put("action", "sctx.updateParallelRoadStatusFlag");
                    eventProperties.put("orderId", getOrderId());
                    eventProperties.put("value", "parallelStatus " + parallelRoadStatusFlag + " elevatedStatus " + elevatedRoadStatusFlag);
                    SdkLogger.logProperties("sdk", "sdk_callback", eventProperties);
                    parallelRoadCallback.callback(parallelRoadStatusFlag, elevatedRoadStatusFlag);
                }
            }
        };
        if (aMapNavi != null) {
            aMapNavi.addParallelRoadListener(parallelRoadListener); // 高架信息
        }

        // 移除旧实例的导航监听
        try {
            // Same cleanup as in the other constructor: the engine listener of the manager stored
            // under managerKey is removed, and exceptions are only printed.
            NaviManager oldManager = ManagerRegistry.getInstance().get(managerKey);
            if (oldManager != null) {
                aMapNavi.removeAMapNaviListener(((DriverNaviManager) oldManager).naviListenerAdapter);
                SdkLogger.getInstance().print("mAMapNavi.removeAMapNaviListener:" + oldManager, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        naviListenerAdapter = new AMapNaviListenerAdapter(DriverNaviListener);
        if (aMapNavi != null) {
            aMapNavi.addAMapNaviListener(naviListenerAdapter);
        }
        // Unlike the other constructor, setMapOffsets is not called here; applyViewOffsets does
        // it.
        setOrderState(orderState);

        NetworkMonitor.register(appContext, networkStateListener);

        if (wayPoints != null && wayPoints.size() > 0) {
            routeManager.setWayPoints(wayPoints);
            routeOverlayOptions.setWayPointVisible(false);// 不要显示途经点标记
        }
        if (routeManager.getCarMarker() != null) {
            routeManager.getCarMarker().setClickable(false);
            routeManager.getCarMarker().setZIndex(zIndexOf("car"));
        }

        if (routeManager.getStartMarker() != null) {
            routeManager.getStartMarker().setClickable(false);
            routeManager.getStartMarker().setZIndex(zIndexOf("startEnd"));
            if (carSharingOrder) {
                routeManager.getStartMarker().setVisible(false);
            }
        }
        if (routeManager.getEndMarker() != null) {
            routeManager.getEndMarker().setClickable(false);
            routeManager.getEndMarker().setZIndex(zIndexOf("startEnd"));
            if (carSharingOrder) {
                routeManager.getEndMarker().setVisible(false);
            }
        }
    }

    /**
     * Stores the declaration consent in its own preference file, so it survives restarts and is
     * shared by all managers.
     */
    public static void setNaviDeclared(boolean agree) {
        new PreferenceStore("agree_navi_declare_info").edit().putBoolean("agree_navi_declare", agree).apply();
    }

    /**
     * Defaults to false, so the declaration page is shown until setNaviDeclared(true) has been
     * stored.
     */
    public static boolean isNaviDeclared() {
        return new PreferenceStore("agree_navi_declare_info").getBoolean("agree_navi_declare", false);
    }

    /**
     * Does nothing unless NaviStateCenter reports navigation. A new calculation is requested only
     * when the engine exists, has no path and no calculation has succeeded; a null engine also
     * leads to false. Navigation starts in mode 1 with traffic shown, SDK voice off and SDK
     * dialogs hidden.
     */
    public void startSdkNavi() {
        if (!isInNavi()) {
            return;
        }
        DriverRouteManager.NaviParams params = new DriverRouteManager.NaviParams();
        AMapNavi navi = aMapNavi;
        if (navi != null && navi.getNaviPath() == null && !routeCalculated) {
            params.setNeedCalculateRoute(true);
        } else {
            params.setNeedCalculateRoute(false);
        }
        params.setMultipleRouteNaviMode(false);
        params.setTrafficEnable(true);
        params.setUseInnerVoice(false);
        params.setShowExitNaviDialog(false);
        params.setShowRouteStrategyPreferenceView(false);
        getRouteManager().startNavi(1, params);
        configureNaviView(0);
    }

    /**
     * Forwarded to the proxy; ignored after destroy has nulled it.
     */
    @Override
    public void setBottomViewUrl(String url) {
        NaviInfoProxy proxy = naviViewProxy;
        if (proxy != null) {
            proxy.setBottomViewUrl(url);
        }
    }

    // 导航时按 padding 设置导航视图外边距，其余情况铺满
    public final void setMapTypeMode(int mode) {
        // fullScreenParams is replaced with fresh MATCH_PARENT params on every call. Without
        // JSON or a "padding" key, the method returns before applying them, leaving the layout as
        // it was.
        fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Only left and right are used as given. Top and bottom are converted from standard units
        // to pixels, e.g. {"padding":{"left":10,"top":20}} gives a left margin of 10 and a top
        // margin of 20 units converted to pixels.
        if (mode == 1) {
            if (viewPaddingJson == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject(viewPaddingJson);
                if (!object.has("padding")) {
                    return;
                }
                JSONObject padding = object.optJSONObject("padding");
                int left = padding.optInt("left");
                int top = padding.optInt("top");
                int right = padding.optInt("right");
                int bottom = padding.optInt("bottom");
                fullScreenParams.setMargins(left, (int) DimensionUtils.standardUnitToPixelPrecise((float) top), right,
                        (int) DimensionUtils.standardUnitToPixelPrecise((float) bottom));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            fullScreenParams.setMargins(0, 0, 0, 0);
        }
        naviRootLayout.setLayoutParams(fullScreenParams);
    }

    /**
     * Forwards with the page context; a no-op after destroy.
     */
    @Override
    public void setCityId(String cityId) {
        NaviInfoProxy proxy = naviViewProxy;
        if (proxy != null) {
            proxy.setCityId(pageContext, cityId);
        }
    }

    /**
     * Opens the declaration page with two listeners. Cancel only reports TRUE to
     * naviStartCallback. Agree stores consent, starts navigation unless a finish is pending, then
     * reports TRUE. naviStartCallback is read at click time, so the value requestStartNavi assigns
     * after this call is the one used.
     */
    public final void showNaviDeclarePage(final String source, final JsFunctionCallback callback) {
        NaviDeclarePage.ClickListener cancelClick = new NaviDeclarePage.ClickListener() {
            @Override
            public void onClick() {
                if (naviStartCallback != null) {
                    naviStartCallback.callback(Boolean.TRUE);
                }
            }
        };
        NaviDeclarePage.ClickListener agreeClick = new NaviDeclarePage.ClickListener() {
            @Override
            public void onClick() {
                setNaviDeclared(true);
                if (!pendingFinish) {
                    startNavi(source, callback);
                }
                if (naviStartCallback != null) {
                    naviStartCallback.callback(Boolean.TRUE);
                }
            }
        };
        PageBundle requestData = new PageBundle();
        requestData.putObject("bundle_key_cancel_listener", cancelClick);
        requestData.putObject("bundle_key_agree_listener", agreeClick);
        PageStack.getPageManager().startPage(NaviDeclarePage.class, requestData);
    }

    @Override
    public void setTopViewUrl(String url) {
        NaviInfoProxy proxy = naviViewProxy;
        if (proxy != null) {
            proxy.setTopViewUrl(url);
        }
    }

    /**
     * Any pending retry is replaced, so there is at most one. 300000 ms is 5 minutes, after which
     * NaviHandler checks the network.
     */
    public void startNetworkCountDown() {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 300000L); // 5 分钟
    }

    /**
     * Opens an Ajx3Page with the url and data only when a page manager exists and the root view is
     * an AmapAjxView; otherwise nothing happens. Results come back through that view's result
     * executor under request code 99.
     */
    public final void sendToAjx(String url, Object params) {
        PageManager pageManager = PageStack.getPageManager();
        AjxView rootView = ajxContext.getDomTree().getRootView();
        if (pageManager != null && rootView instanceof AmapAjxView) {
            PageBundle requestData = new PageBundle();
            requestData.putString("url", url);
            requestData.putObject("jsData", params);
            requestData.putObject("resultExecutor", ((AmapAjxView) rootView).getAjxFragmentResultExecutor());
            pageManager.startPageForResult(Ajx3Page.class, requestData, 99);
        }
    }

    /**
     * When a distance and a time are already known, the new callback gets them right away instead
     * of waiting for the next engine update.
     */
    @Override
    public void setNaviInfoCallback(JsFunctionCallback callback) {
        naviInfoCallback = callback;
        if (remainingDistance > 0.0F && remainingTime > 0L && callback != null) {
            JSONObject o = new JSONObject();
            try {
                o.put("orderId", getOrderId());
                o.put("remainingDistance", remainingDistance);
                o.put("estimatedTime", remainingTime);
                naviInfoCallback.callback(o.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels a pending network or route retry without recalculating.
     */
    public void stopNetworkCountDown() {
        handler.removeMessages(0);
    }

    /**
     * Leaves the engine listener attached; only reports to script stop.
     */
    @Override
    public void removeParallelRoadCallback() {
        parallelRoadCallback = null;
    }

    /**
     * Does nothing when no trace locations were recorded. Otherwise the locations go to the route
     * manager and, as JSON with errorCode 0, to the trace callback if one is set. Callers check
     * routeManager first, because it is used without a check.
     */
    public final void uploadTraceLocations() {
        List<SCTXTraceLocation> traceLocations = TraceRecorder.getInstance().getTraceLocations();

        if (traceLocations.isEmpty()) {
            return;
        }

        routeManager.uploadTraceLocations(traceLocations);

        JSONObject jo = new JSONObject();

        try {
            jo.put("errorCode", 0);
            jo.put("locations", JsonUtil.toJson(traceLocations));

            JsFunctionCallback callback = TraceRecorder.getInstance().getTraceCallback();
            if (callback != null) {
                callback.callback(jo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /**
     * Rejects a path with no coordinates or fewer than 5 points, logging the reason. Otherwise it
     * saves and uploads the path as "lon,lat;lon,lat", marks the current order state as uploaded
     * and handles the response in the callback below. Any exception is logged with its stack
     * trace.
     */
    public final void uploadNaviPath(AMapNaviPath naviPath) {
        List<NaviLatLng> coordList = naviPath.getCoordList();
        try {
            if (coordList == null) {
                Map<String, String> properties = new HashMap<>();
                properties.put("action", "sdk_navipath_error");
                properties.put("orderId", getOrderId());
                properties.put("orderState", "" + getOrderState());
                properties.put("source", calcSource);
                properties.put("reason", "coordList==null");
                SdkLogger.logProperties("sdk", "sdk_navipath_error", properties);
                return;
            } else if (coordList.size() < 5) {
                Map<String, String> properties = new HashMap<>();
                properties.put("action", "sdk_navipath_error");
                properties.put("orderId", getOrderId());
                properties.put("orderState", "" + getOrderState());
                properties.put("source", calcSource);
                properties.put("reason", "coordList.size=" + coordList.size());
                SdkLogger.logProperties("sdk", "sdk_navipath_error", properties);
                return;
            }

            final JSONObject postData = new JSONObject();
            StringBuilder sb = new StringBuilder();
            // Each point is rounded half-up to 7 decimals. Two points give e.g.
            // "116.1,39.9;116.2,39.95", with ";" only between points.
            for (NaviLatLng t : coordList) {
                double longitude = new BigDecimal(t.getLongitude()).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
                double latitude = new BigDecimal(t.getLatitude()).setScale(7, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (sb.length() == 0) {
                    sb.append(longitude).append(",").append(latitude);
                } else {
                    sb.append(";");
                    sb.append(longitude).append(",").append(latitude);
                }
            }

            // The id is the current millisecond time followed by "android", e.g.
            // "1700000000000android".
            long time = System.currentTimeMillis();

            postData.put("orderId", getOrderId());
            postData.put("orderState", getOrderState());
            postData.put("routePath", sb);
            postData.put("navigationTime", time);
            postData.put("navigationId", time + "android");
            postData.put("retry", 0);
            // Stored locally under "orderId##orderState", e.g. "123##35000", before the upload
            // starts.
            DriverSettings.getInstance().saveRoute(getOrderId() + "##" + getOrderState(), postData.toString());

            Tracker.upload("open_sdk_route", "navipath", postData, new ApiRequest.ResponseCallback() {
                @Override
                public void onResponse(int status, int subcode, String msg, String errorMsg) {
                    // A non-200 status caches the payload and retries once after 30 seconds; the
                    // retry clears the cache on 200 and logs the outcome either way.
                    if (status != 200) {
                        DriverSettings.getInstance().cacheFailedRoute(postData.toString());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Tracker.upload("open_sdk_route", "navipath", postData, new ApiRequest.ResponseCallback() {
                                    @Override
                                    public void onResponse(int status, int subcode, String msg, String errorMsg) {
                                        Map<String, String> properties = new HashMap<>();
                                        if (status == 200) {
                                            DriverSettings.getInstance().removeCachedRoute(postData.toString());
                                            properties.put("action", "uploadRouteByLog");
                                            properties.put("msg", msg);
                                        } else {
                                            properties.put("action", "uploadRouteFail");
                                            properties.put("routePath", postData.toString());
                                        }
                                        SdkLogger.logProperties("sdk", "sdk_calc_route_upload_fail", properties);
                                    }
                                });
                            }
                        }, 30000L);
                    } else {
                        DriverSettings.getInstance().removeCachedRoute(postData.toString());

                        // A 200 response counts as failed only when its body parses and its code
                        // is not 1. An empty or unparseable body counts as success.
                        boolean ret = true;
                        try {
                            if (!TextUtils.isEmpty(msg)) {
                                JSONObject resObj = new JSONObject(msg);
                                ret = resObj.getInt("code") == 1;
                            }
                        } catch (Exception e) {
                            // 响应无法解析时按成功处理
                        }

                        Map<String, String> properties = new HashMap<>();
                        properties.put("action", ret ? "Success" : "Fail");
                        properties.put("msg", ret ? "" : msg);
                        properties.put("ext", ret ? "" : postData.toString());
                        properties.put("orderId", getOrderId());
                        properties.put("orderState", "" + getOrderState());
                        SdkLogger.logMessage("sdk", "upload_navipath", properties.toString());
                    }
                }
            });
            // The state is recorded right after the request is issued, whatever the response, so
            // canRecalculate will not upload again for this state.
            if (uploadedOrderStates == null) {
                uploadedOrderStates = new ArrayList<>();
            }
            // Integer.valueOf makes clear that the state is added as a value and not used as a
            // list index.
            uploadedOrderStates.add(Integer.valueOf(getOrderState()));
        } catch (Exception e) {
            Map<String, String> properties = new HashMap<>();
            properties.put("action", "uploadRouteByLog");
            properties.put("orderId", getOrderId());
            properties.put("orderState", "" + getOrderState());
            properties.put("msg", "error:" + Log.getStackTraceString(e));
            SdkLogger.logProperties("sdk", "upload_navipath", properties);
            e.printStackTrace();
        }
    }

    @Override
    public void switchParallelRoad(int onOrOff) {
        AMapNavi navi = aMapNavi;
        if (navi != null) {
            navi.switchParallelRoad(onOrOff);
        }
    }

    @Override
    public void setRouteNotifyCallback(JsFunctionCallback callback) {
        routeNotifyCallback = callback;
    }

    /**
     * 实时更新订单信息
     */
    @Override
    public void updateOrderInfo(String param) {
        // Ignores payloads without an orderId or with state 0. Otherwise it applies the state,
        // removes passenger markers and re-parses passengers. If the payload has no passenger
        // array, the parser returns early and the previous wayPoints list is passed to
        // RouteManager again.
        try {
            JSONObject paramJo = new JSONObject(param);
            String orderId = paramJo.optString("orderId");
            int orderState = paramJo.optInt("orderState");
            if (TextUtils.isEmpty(orderId) || orderState == 0) {
                return;
            }

            setOrderState(orderState);

            if (wayPointMarkers != null && wayPointMarkers.size() > 0) {
                for (Marker marker : wayPointMarkers) {
                    marker.setVisible(false);
                    marker.remove();
                    marker.destroy();
                }
                wayPointMarkers.clear();
            }
            parsePassengerWayPoints(paramJo);
            routeManager.setWayPoints(wayPoints);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In phase 0 the camera is moved directly and routeManager is not used. In later phases the
     * offsets become route padding and the map zooms to the route; a destroyed manager is skipped.
     */
    @Override
    public void setMapOffsets(int leftS, int topS, int rightS, int bottomS) {
        if (naviPhase == 0) { // 准备出发
            if (serviceType != 3) {
                CameraUtil.fitBounds(aMap, startLatLng, endLatLng, leftS, topS, rightS, bottomS);
            } else {
                // serviceType 3 centers on the pick-up point at zoom 16 instead of fitting both
                // ends, so pickUpPoi must be set.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pickUpPoi.getCoordinate(), 16.0F));
            }
        } else {
            RouteManager manager = routeManager;
            if (manager == null) return;
            // setNaviPadding takes left, right, top, bottom, a different order from this method's
            // parameters.
            manager.setNaviPadding(leftS, rightS, topS, bottomS);
            routeManager.zoomToSpan();
        }
    }

    /**
     * Setters for the three route markers check routeManager and the marker, so they are no-ops
     * after destroy or before the markers exist.
     */
    @Override
    public void setCarMarkerVisible(boolean visible) {
        if (routeManager != null && routeManager.getCarMarker() != null) {
            routeManager.getCarMarker().setVisible(visible);
        }
    }

    @Override
    public void setEndMarkerVisible(boolean visible) {
        if (routeManager != null && routeManager.getEndMarker() != null) {
            routeManager.getEndMarker().setVisible(visible);
        }
    }

    @Override
    public void setStartMarkerVisible(boolean visible) {
        if (routeManager != null && routeManager.getStartMarker() != null) {
            routeManager.getStartMarker().setVisible(visible);
        }
    }

    /**
     * Resets the z-index counter, then reads "passengersWay". A missing or empty array returns
     * early and keeps the previous passengers and way points. Each entry gives pick-up and end
     * positions, icons or textures, priority, type and TTS replacement settings. Markers and way
     * points are then rebuilt from the parsed list.
     */
    @Override
    public void parsePassengerWayPoints(JSONObject paramJo) {
        resetZIndex();
        try {
            JSONArray stops = paramJo.optJSONArray("passengersWay");// 批量上车
            if (stops == null || stops.length() <= 0) return;
            passengerWayPoints = new ArrayList<>();
            for (int i = 0; i < stops.length(); i++) {
                JSONObject passengerObj = stops.optJSONObject(i);
                if (passengerObj == null) {
                    continue;
                }
                PassengerWayPoint passenger = new PassengerWayPoint();

                passenger.sctxOrderId = passengerObj.optString("sctxOrderId");
                passenger.pointType = passengerObj.optInt("pointType");
                passenger.priority = passengerObj.optInt("priority");
                JSONObject pickUpPos = passengerObj.optJSONObject("pickUpPos");

                double lon = pickUpPos.optDouble("lon");
                double lat = pickUpPos.optDouble("lat");

                // A position is kept only when both longitude and latitude are above 0; otherwise
                // it stays null and its icon fields are not read.
                if (lon > 0 && lat > 0) {
                    passenger.pickUpPosition = new LatLng(lat, lon);
                    passenger.pickUpIcon = pickUpPos.optString("icon");

                    // Textures are used only when no plain icon URL was given; a texture text
                    // later makes the marker a labelled one.
                    if (TextUtils.isEmpty(passenger.pickUpIcon) && pickUpPos.has("textures")) {
                        JSONObject textures = pickUpPos.optJSONObject("textures");
                        if (textures != null) {
                            passenger.pickUpTextures = textures;
                            passenger.pickUpTextureIcon = textures.optString("icon");
                            passenger.pickUpText = textures.optString("text");
                        }
                    }
                }
                JSONObject endPos = passengerObj.optJSONObject("endPos");

                double endlon = endPos.optDouble("lon");
                double endlat = endPos.optDouble("lat");

                if (endlon > 0 && endlat > 0) {
                    passenger.endPosition = new LatLng(endlat, endlon);
                    passenger.endIcon = endPos.optString("icon");

                    if (TextUtils.isEmpty(passenger.endIcon) && endPos.has("textures")) {
                        JSONObject textures = endPos.optJSONObject("textures");
                        if (textures != null) {
                            passenger.endTextures = textures;
                            passenger.endTextureIcon = textures.optString("icon");
                            passenger.endText = textures.optString("text");
                        }
                    }
                }

                JSONObject ttsConfig = passengerObj.optJSONObject("wayPointTTSTextConfig");
                if (ttsConfig != null) {
                    passenger.ttsReplaceEnabled = ttsConfig.optBoolean("switch");
                    passenger.ttsReplaceMsg = ttsConfig.optString("replaceMsg");
                }
                passengerWayPoints.add(passenger);
            }
            // Holds only when at least one entry was a JSON object; if every entry was skipped,
            // wayPoints becomes null.
            if (passengerWayPoints != null && passengerWayPoints.size() > 0) {
                wayPoints = new ArrayList<>();
                if (wayPointMarkers != null && wayPointMarkers.size() > 0) {
                    for (Marker marker : wayPointMarkers) {
                        marker.setVisible(false);
                        marker.remove();
                        marker.destroy();
                    }
                    wayPointMarkers.clear();
                }

                wayPointMarkers = new ArrayList<>();
                // The first marker gets the next counter value and each later passenger 2 less.
                // Starting fresh from 201, three passengers get 202, 200 and 198, which
                // addViaMarker applies only to type 3 points.
                int passengerZIndex = zIndexOf("startEnd");
                for (PassengerWayPoint via : passengerWayPoints) {
                    addViaPointMarker(aMap, via, wayPointMarkers, passengerZIndex);
                    passengerZIndex -= 2;
                    // Type 1 adds a pick-up way point (kind 0), type 3 adds pick-up then drop-off,
                    // and any other type, including 2, adds a drop-off (kind 1) at endPosition.
                    if (via.pointType == 1) {
                        // 上车点
                        wayPoints.add(new WayPointInfo(0, via.sctxOrderId, via.pickUpPosition));
                    } else if (via.pointType == 3) {
                        //既上车又下车
                        wayPoints.add(new WayPointInfo(0, via.sctxOrderId, via.pickUpPosition));
                        wayPoints.add(new WayPointInfo(1, via.sctxOrderId, via.endPosition));
                    } else {
                        // 下车点
                        wayPoints.add(new WayPointInfo(1, via.sctxOrderId, via.endPosition));
                    }
                }

                // The camera is fitted to all passenger markers with the overlay margins, except
                // in states 45000 and 65000.
                if (orderState != 45000 && orderState != 65000) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : wayPointMarkers) {
                        builder.include(marker.getPosition());
                    }
                    if (orderState == 65000) {
                        Location location = TraceRecorder.getInstance().getLastLocation(true);
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                    LatLngBounds bounds = builder.build();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,
                            routeOverlayOptions.getMarginLeft(), routeOverlayOptions.getMarginRight(),
                            routeOverlayOptions.getMarginTop(), routeOverlayOptions.getMarginBottom()));
                }
            } else {
                wayPoints = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按途经点类型添加上车点和/或下车点标记
    public final void addViaPointMarker(AMap map, PassengerWayPoint via, List<Marker> markers, int zIndex) {
        // Draws markers for one passenger: type 1 the pick-up, type 2 the drop-off, type 3 both;
        // other types draw nothing. A plain icon URL gives a 56×56 marker without a label.
        // Textures without text give the same size; textures with text use the labelled layout,
        // the measured text width and a height of 100.
        Paint paint = new Paint();
        LayoutInflater inflater = LayoutInflater.from(appContext);
        int pointType = via.pointType;
        int width = 56;
        int height = 56;
        if (pointType == 1) {
            if (!TextUtils.isEmpty(via.pickUpIcon)) {
                String icon = via.pickUpIcon;
                View view = inflater.inflate(R.layout.marker_via_point_notips, null);
                addViaMarker(map, via, markers, icon, view, 56, 56,
                        (ImageView) view.findViewById(R.id.marker_icon), via.pickUpPosition, zIndex);
            } else if (via.pickUpTextures != null) {
                String text = via.pickUpText;
                View view;
                ImageView iconView;
                int markerWidth;
                int markerHeight;
                if (TextUtils.isEmpty(text)) {
                    view = inflater.inflate(R.layout.marker_via_point_notips, null);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                    markerWidth = 56;
                    markerHeight = 56;
                } else {
                    view = inflater.inflate(R.layout.marker_via_point, null);
                    TextView tipView = (TextView) view.findViewById(R.id.tip_tv);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                    tipView.setText(text);
                    paint.setTextSize(tipView.getTextSize());
                    // The width is the pixel width of the label text at the tip view's text size,
                    // so longer labels give wider markers.
                    markerWidth = ScreenUtil.measureTextWidth(paint, text);
                    markerHeight = 100;
                }
                addViaMarker(map, via, markers, !TextUtils.isEmpty(via.pickUpTextureIcon) ? via.pickUpTextureIcon : null,
                        view, markerWidth, markerHeight, iconView, via.pickUpPosition, zIndex);
            }
        } else if (pointType == 2) {
            if (!TextUtils.isEmpty(via.endIcon)) {
                String icon = via.endIcon;
                View view = inflater.inflate(R.layout.marker_via_point_notips, null);
                addViaMarker(map, via, markers, icon, view, 56, 56,
                        (ImageView) view.findViewById(R.id.marker_icon), via.endPosition, zIndex);
            } else if (via.endTextures != null) {
                String text = via.endText;
                View view;
                ImageView iconView;
                int markerWidth;
                int markerHeight;
                if (TextUtils.isEmpty(text)) {
                    view = inflater.inflate(R.layout.marker_via_point_notips, null);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                    markerWidth = 56;
                    markerHeight = 56;
                } else {
                    view = inflater.inflate(R.layout.marker_via_point, null);
                    TextView tipView = (TextView) view.findViewById(R.id.tip_tv);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                    tipView.setText(text);
                    Paint textPaint = new Paint();
                    textPaint.setTextSize(tipView.getTextSize());
                    markerWidth = ScreenUtil.measureTextWidth(textPaint, text);
                    markerHeight = 100;
                }
                addViaMarker(map, via, markers, !TextUtils.isEmpty(via.endTextureIcon) ? via.endTextureIcon : null,
                        view, markerWidth, markerHeight, iconView, via.endPosition, zIndex);
            }
        } else if (pointType == 3) {
            // For type 3 the pick-up marker is drawn first; the width and height it ends with
            // carry over to the drop-off marker below unless that branch measures its own label.
            String textureIcon;
            if (!TextUtils.isEmpty(via.pickUpIcon)) {
                String icon = via.pickUpIcon;
                View view = inflater.inflate(R.layout.marker_via_point_notips, null);
                addViaMarker(map, via, markers, icon, view, 56, 56,
                        (ImageView) view.findViewById(R.id.marker_icon), via.pickUpPosition, zIndex);
                // A plain pick-up icon resets the carried size to 56×56 and leaves no texture icon
                // for the drop-off fallback.
                textureIcon = null;
                width = 56;
                height = 56;
            } else if (via.pickUpTextures != null) {
                String text = via.pickUpText;
                View view;
                ImageView iconView;
                if (TextUtils.isEmpty(text)) {
                    view = inflater.inflate(R.layout.marker_via_point_notips, null);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                } else {
                    view = inflater.inflate(R.layout.marker_via_point, null);
                    TextView tipView = (TextView) view.findViewById(R.id.tip_tv);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                    tipView.setText(text);
                    paint.setTextSize(tipView.getTextSize());
                    width = ScreenUtil.measureTextWidth(paint, text);
                    height = 100;
                }
                if (!TextUtils.isEmpty(via.endTextureIcon)) {
                    textureIcon = via.endTextureIcon;
                } else {
                    textureIcon = null;
                }
                addViaMarker(map, via, markers, textureIcon, view, width, height, iconView, via.pickUpPosition, zIndex);
            } else {
                textureIcon = null;
                width = 56;
                height = 56;
            }
            // A plain end icon is rendered at the size carried over from the pick-up branch, e.g.
            // 56×56 after a plain pick-up icon.
            if (!TextUtils.isEmpty(via.endIcon)) {
                String icon = via.endIcon;
                View view = inflater.inflate(R.layout.marker_via_point_notips, null);
                addViaMarker(map, via, markers, icon, view, width, height,
                        (ImageView) view.findViewById(R.id.marker_icon), via.endPosition, zIndex);
            } else if (via.endTextures != null) {
                String text = via.endText;
                View view;
                ImageView iconView;
                if (TextUtils.isEmpty(text)) {
                    view = inflater.inflate(R.layout.marker_via_point_notips, null);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                } else {
                    view = inflater.inflate(R.layout.marker_via_point, null);
                    TextView tipView = (TextView) view.findViewById(R.id.tip_tv);
                    iconView = (ImageView) view.findViewById(R.id.marker_icon);
                    tipView.setText(text);
                    Paint textPaint = new Paint();
                    textPaint.setTextSize(tipView.getTextSize());
                    width = ScreenUtil.measureTextWidth(textPaint, text);
                    height = 100;
                }
                // The end texture icon is used when present; otherwise the value chosen in the
                // pick-up branch is used.
                addViaMarker(map, via, markers, !TextUtils.isEmpty(via.endTextureIcon) ? via.endTextureIcon : textureIcon,
                        view, width, height, iconView, via.endPosition, zIndex);
            }
        }
    }

    /**
     * Loads the icon into the image view if a path is given and the load returns a bitmap, renders
     * the whole view into a width×height bitmap, and adds it as a centered marker titled
     * "passengerVia".
     */
    public final void addViaMarker(AMap map, PassengerWayPoint via, List<Marker> markers, String iconPath, View view,
            int width, int height, ImageView iconView, LatLng position, int zIndex) {
        if (!TextUtils.isEmpty(iconPath)) {
            Bitmap bitmap = ImageLoader.loadBitmap(pageContext, iconPath);
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            }
        }
        Marker marker = map.addMarker(buildMarkerOptions(position, ResUtil.viewToBitmap(view, width, height)));
        marker.setTitle("passengerVia");
        // Type 3 markers use the z-index passed in; others use priority minus 0.5, e.g. priority 3
        // gives 2.5.
        int pointType = via.pointType;
        if (pointType == 3) {
            marker.setZIndex(zIndex);
        } else {
            marker.setZIndex(via.priority - 0.5F);
        }
        markers.add(marker);
    }

    /**
     * Reads the "offset" object, converting each side from standard units to pixels with 0 as
     * default; a missing object keeps the earlier offsets. It then applies view options, the view
     * listener, the route manager's view, offsets and the info-window adapter, and resumes the
     * view, finishing the wiring the second constructor leaves out.
     */
    public void applyViewOffsets(String jsonStr) {
        try {
            JSONObject offset = new JSONObject(jsonStr).optJSONObject("offset");
            if (offset != null) {
                offsetLeft = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("left", 0.0));
                offsetTop = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("top", 0.0));
                offsetRight = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("right", 0.0));
                offsetBottom = (int) DimensionUtils.standardUnitToPixelPrecise((float) offset.optDouble("bottom", 0.0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        naviView.getSCTXNaviView().setSCTXNaviViewOptions(naviViewConfig.getNaviViewOptions());
        naviView.setNaviViewListener(naviViewListener);
        routeManager.setNaviView(naviView);
        setMapOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom);
        routeManager.setInfoWindowAdapter(infoWindowAdapter);
        naviView.getSCTXNaviView().onResume();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("action", "\u7ed1\u5b9aSCTXNaviView\u5b8c\u6210");
            SdkLogger.logMessage("sdk", "sctx_bind_driver_view", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwarded to the proxy; ignored after destroy.
     */
    @Override
    public void updateViewParam(String jsParam) {
        NaviInfoProxy proxy = naviViewProxy;
        if (proxy != null) {
            proxy.updateViewParam(jsParam);
        }
    }

    /**
     * Anchors the icon at its center, so the bitmap is centered on the coordinate.
     */
    public final MarkerOptions buildMarkerOptions(LatLng position, Bitmap bitmap) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.anchor(0.5F, 0.5F);
        return markerOptions;
    }

    /**
     * Requires fullScreenParams to exist. Margins drop to zero, the view returns to display mode 0
     * after 10 ms, and exitNaviByHand clears navigation state.
     */
    public void closeNavi() {
        fullScreenParams.setMargins(0, 0, 0, 0);
        naviRootLayout.setLayoutParams(fullScreenParams);

        naviRootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                naviView.setDisplayMode(0);
            }
        }, 10L);
        exitNaviByHand();
    }

    /**
     * Returns early when no fine-location permission is granted, or when a calculation has
     * succeeded and the engine is either missing or already has a path. Otherwise it asks the
     * route manager to recalculate, shows a toast, ends the network countdown and logs.
     */
    public void recalculateRouteIfNeeded() {
        // Skips orders past 65000 (e.g. 75000) and skips when fine location is not granted.
        if (orderState > 65000) {
            return;
        }

        if (ContextCompat.checkSelfPermission(AMapAppGlobal.getApplication(), "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if ((aMapNavi == null || aMapNavi.getNaviPath() != null) && routeCalculated) {
            return;
        }

        // recalculateRoute is used without a null check, so this must not run after destroy.
        routeManager.recalculateRoute();
        ToastUtil.show(ResUtil.getString(R.string.navi_recalculate_route));

        // 重新算了一次 则设置为false
        countDownNetwork = false;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("action", "doReCalculateRoute");
            jsonObject.put("orderState", getOrderState());
            SdkLogger.logMessage("sdk", "sdk_recalc_route", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a navigation session: the prompt serial restarts at 0, the proxy is bound to the
     * callback with the given source, sound is turned off and the view is set up. Offline, the
     * view stays and a 5-minute network countdown starts.
     */
    public final void startNavi(String source, JsFunctionCallback callback) {
        ttsSerial = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", getOrderId());
            SdkLogger.logMessage("sdk", "sdk_start_navi", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        naviViewProxy.bindNavi(callback, appContext, source);
        playSound = false;

        NaviStateCenter.getInstance().setNaviSource(0);
        configureNaviView(0);

        if (!NetworkMonitor.isConnected(AMapAppGlobal.getApplication())) {
            countDownNetwork = true;
            // 无网络时，还是停留在界面上
            startNetworkCountDown();
        }
    }

    /**
     * The route-status callback gets remaining distance and estimated time from
     * onRouteStatusChange.
     */
    @Override
    public void setRouteStatusCallback(JsFunctionCallback callback) {
        pathStatusCallback = callback;
    }

    // "startEnd" 每次取值都会递增
    public final int zIndexOf(String type) {
        // Fixed layers: passenger 1, route 51, car 251, anything unknown 10. Start and end markers
        // get increasing values above 201, e.g. two calls after a reset return 202 and 203.
        switch (type) {
            case "passenger":
                return 1;
            case "car":
                return 251;
            case "route":
                return 51;
            case "startEnd":
                return ++zIndexCounter;
            default:
                return 10;
        }
    }

    @Override
    public void setNaviModeCallback(JsFunctionCallback callback) {
        naviModeCallback = callback;
    }

    /**
     * Returns null after destroy.
     */
    public RouteManager getRouteManager() {
        return routeManager;
    }

    /**
     * Records the map mode, reads the new pick-up and end positions and icons, and handles the
     * route-upload flag. It applies any new icons, resets the order's prompt bookkeeping, stores
     * the points, then refreshes and recalculates the route. A payload with neither position, or
     * one that fails to parse, returns before any of that.
     */
    @Override
    public void updateOrderPoints(String pickUpOrDest, String data) {
        naviViewParamsSet = true;
        mapMode = naviView.getMapMode();
        LatLng over = null;
        LatLng point = null;
        String pointIcon = null;
        String overIcon = null;

        try {
            JSONObject object = new JSONObject(data);

            if (object.has("pickUpPos")) {
                JSONObject pickUpPos = object.optJSONObject("pickUpPos");
                if (pickUpPos != null) {
                    double pointLon = pickUpPos.optDouble("lon");
                    double pointLat = pickUpPos.optDouble("lat");
                    pointIcon = pickUpPos.optString("icon");
                    point = new LatLng(pointLat, pointLon);
                }
            }
            if (object.has("endPos")) {
                JSONObject endPos = object.optJSONObject("endPos");
                if (endPos != null) {
                    double overLon = endPos.optDouble("lon");
                    double overLat = endPos.optDouble("lat");
                    overIcon = endPos.optString("icon");
                    over = new LatLng(overLat, overLon);
                }
            }

            if (object.optBoolean("isUploadRouteMsg", false)) {
                // An identical payload with the upload flag re-uploads the current path if this
                // state has not been uploaded yet, labelled as a modification.
                if (data.equals(lastRouteParam)) {
                    if (canRecalculate()) {
                        AMapNaviPath path = aMapNavi.getNaviPath();
                        calcSource = "modification_route";
                        uploadNaviPath(path);
                    }
                } else {
                    // Integer.valueOf makes remove(Object) take the state as a value; a bare int
                    // would call remove(int) and treat it as a list index.
                    if (uploadedOrderStates != null && uploadedOrderStates.contains(getOrderState())) {
                        uploadedOrderStates.remove(Integer.valueOf(getOrderState()));
                    }
                }
            }

            // Stored only when parsing succeeds.
            lastRouteParam = data;
            object.put("orderId", pickUpOrDest);
            SdkLogger.logMessage("sdk", "sdk_order_via", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (over == null && point == null) {
            return;
        }

        // Icons that fail to load leave the current marker and overlay icon unchanged. A loaded
        // icon also goes into routeOverlayOptions, so markers drawn later keep it.
        if (!TextUtils.isEmpty(overIcon)) {
            final Bitmap bitmap = ImageLoader.loadBitmap(pageContext, overIcon);
            if (bitmap != null) {
                final Marker marker = routeManager.getEndMarker();
                final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                if (marker != null) {
                    marker.setIcon(bitmapDescriptor);
                }
                routeOverlayOptions.endPointIcon(bitmapDescriptor);
            }
        }

        if (!TextUtils.isEmpty(pointIcon)) {
            final Bitmap bitmap = ImageLoader.loadBitmap(pageContext, pointIcon);
            if (bitmap != null) {
                final Marker marker = routeManager.getStartMarker();
                final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                if (marker != null) {
                    marker.setIcon(bitmapDescriptor);
                }
                routeOverlayOptions.startPointIcon(bitmapDescriptor);
            }
        }

        // Clearing these lets the new route's opening prompt play again as if navigation had just
        // started.
        ttsSentMap.remove(getOrderId());
        ttsPlayedMap.remove(getOrderId());
        departurePrepared = false;
        playSound = false;

        if (over != null) {
            destPoi = new Poi(null, over, null);
        }
        if (point != null) {
            pickUpPoi = new Poi(null, point, null);
        }

        // refreshRoute sends the new points before recalculateRoute, so the recalculation uses
        // them.
        refreshRoute();

        routeManager.recalculateRoute();
    }

    // 按播报规则替换、前置或追加文字，用过的规则移除
    public final String applyTtsRules(String text) {
        // Walks the rules from the end so removing one does not skip the next. Type 0 replaces the
        // first match of its keyword; replaceFirst treats the keyword as a regular expression and
        // "$" in the text as a group reference. Types 1 and 2 prepend or append when their serial
        // equals ttsSerial. Each applied rule is removed; on an exception the text is returned as
        // changed so far.
        try {
            ArrayList<TtsRule> rules = TtsPlayer.getInstance().rules;
            for (int i = rules.size() - 1; i >= 0; i--) {
                TtsRule rule = rules.get(i);
                if (rule.type == 0 && text.contains(rule.keyword)) {
                    text = text.replaceFirst(rule.keyword, rule.text);
                    TtsPlayer.getInstance().rules.remove(i);
                } else {
                    int type = rule.type;
                    // Example: a type 2 rule with serial 0 and text " ok" turns the first prompt
                    // "turn" into "turn ok", then is removed and does not apply again.
                    if ((type == 1 || type == 2) && rule.serial == ttsSerial) {
                        if (type == 1) {
                            text = rule.text.concat(text);
                        } else {
                            text = text.concat(rule.text);
                        }
                        TtsPlayer.getInstance().rules.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            // 规则处理失败时使用原文字
        }
        return text;
    }

    @Override
    public void setParallelRoadCallback(JsFunctionCallback callback) {
        parallelRoadCallback = callback;
    }

    @Override
    public void removeRouteNotifyCallback() {
        routeNotifyCallback = null;
    }

    /**
     * Returns "" when the key is missing; callers compare the result with the string "true".
     */
    public final String readDriverAutoNaviSetting() {
        return AMapAppGlobal.getApplication().getSharedPreferences("persistentSettingConfig", Context.MODE_PRIVATE)
                .getString("driverAutoNavi", "");
    }

    @Override
    public void removeRouteResultCallback() {
        routeResultCallback = null;
    }

    /**
     * Reads the base-class orderState, which super.setOrderState updates.
     */
    public int getOrderState() {
        return orderState;
    }

    @Override
    public void updateTopViewParam(String param) {
        NaviInfoProxy proxy = naviViewProxy;
        if (proxy != null) {
            proxy.updateTopViewParam(param);
        }
    }

    /**
     * 设置订单起终点并刷新路线
     *
     * @param orderProperty 订单属性
     * @param pickUpPoi     起点
     * @param destPoi       终点
     */
    public void setupRoute(OrderProperty orderProperty, LatLng pickUpPoi, LatLng destPoi) {
        // Null points keep the earlier value.
        if (pickUpPoi != null) {
            this.pickUpPoi = new Poi(null, pickUpPoi, null);
        }
        if (destPoi != null) {
            this.destPoi = new Poi(null, destPoi, null);
        }
        this.orderProperty = orderProperty;
        refreshRoute();
    }

    /**
     * Ignores a repeat of the last state. Otherwise it clears routeCalculated, notifies the order
     * service, logs, updates the base class, then moves naviPhase: 35000 and 45000 to pick-up,
     * 55000 to waiting, 65000 to service, and 75000, 85000, 100000 and 105000 to complete.
     */
    @Override
    public void setOrderState(int state) {
        if (lastOrderState == state) {
            return;
        }
        lastOrderState = state;
        routeCalculated = false;
        ServiceRegistry.getInstance().getOrderService().onOrderStateChanged(state);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("action", "onAjxOrderStateChange");
            jsonObject.put("orderState", "" + state);
            SdkLogger.logMessage("sdk", "sdkSetOrderState", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setOrderState(state);
        switch (state) {
            case 35000:
                onPickupState();
                break;
            case 45000:
                onPickupState();
                break;
            case 55000:
                // Entering 55000 also clears the stored distance and time and the order's prompt
                // bookkeeping, so the next leg starts fresh.
                remainingDistance = 0.0F;
                remainingTime = 0L;
                ttsSentMap.remove(getOrderId());
                ttsPlayedMap.remove(getOrderId());
                onWaitingState();
                break;
            case 65000:
                // naviStarted is set before onServiceStarted, so auto-navigation tips can apply
                // from the first service prompt.
                naviStarted = true;
                onServiceStarted();
                break;
            case 75000:
                onComplete();
                // Only 75000 also tells DriverSettings the order finished; the other completion
                // states do not.
                DriverSettings.getInstance().onOrderFinished();
                break;
            case 85000:
                onComplete();
                break;
            case 100000:
                onComplete();
                break;
            case 105000:
                onComplete();
                break;
            default:
                break;
        }
    }

    /**
     * 设置起点、终点，终点为空时使用途经点
     *
     * @param orderProperty 订单属性
     * @param pickUpPoi     起点
     * @param destPoi       终点
     * @param wayPoi        途经点
     */
    public void setupRouteWithVia(OrderProperty orderProperty, LatLng pickUpPoi, LatLng destPoi, LatLng wayPoi) {
        // Null points keep the earlier value; wayPoi is used as destination only when destPoi is
        // null.
        if (pickUpPoi != null) {
            this.pickUpPoi = new Poi(null, pickUpPoi, null);
        }
        if (destPoi != null) {
            this.destPoi = new Poi(null, destPoi, null);
        } else if (wayPoi != null) {
            this.destPoi = new Poi(null, wayPoi, null);
        }
        this.orderProperty = orderProperty;
        refreshRoute();
    }

    /**
     * Whatever the value passed, the top page is finished when more than one page is on the stack.
     */
    @Override
    public void setPendingFinish(boolean pending) {
        pendingFinish = pending;
        ArrayList<PageRecord> pages = PageStack.getPages();
        if (pages != null && pages.size() > 1) {
            PageStack.getPageManager().finish();
        }
    }

    /**
     * Mode 0 puts the proxy's bottom and main views into container slots 0 and 1 and clears slot
     * 3. Every mode then applies the action config: playsound "3" makes navigation quiet and
     * clears the queue; caption "2" gives mode 1, else 0; viewMode "1"/"2"/"3" give 11/12/13,
     * default 11; only autochange "1" enables auto zoom.
     */
    public final void configureNaviView(int mode) {
        if (mode == 0) {
            Activity activity = ActivityHolder.getTopActivity();
            if (activity instanceof ContainerActivity) {
                ContainerActivity container = (ContainerActivity) activity;
                container.showInContainer(0, naviViewProxy.getCustomNaviBottomView());
                container.showInContainer(1, naviViewProxy.getCustomNaviView());
                container.showInContainer(3, null);
            }
        }
        naviView.prepareShow();
        naviViewConfig.setTrafficLayerEnabled(true);
        naviViewConfig.setTrafficBarEnabled(true);
        naviViewConfig.setCompassEnabled(false);
        if (DriverSettings.getInstance().getActionConfig().getString("playsound", "").equals("1")) {
            naviQuiet = false;
        } else if (DriverSettings.getInstance().getActionConfig().getString("playsound", "").equals("2")) {
            naviQuiet = false;
        } else if (DriverSettings.getInstance().getActionConfig().getString("playsound", "").equals("3")) {
            naviQuiet = true;
            TtsPlayer.getInstance().clear();
        } else {
            naviQuiet = false;
        }
        if (DriverSettings.getInstance().getActionConfig().getString("caption", "").equals("1")) {
            naviViewConfig.setCaptionMode(0);
        } else if (DriverSettings.getInstance().getActionConfig().getString("caption", "").equals("2")) {
            naviViewConfig.setCaptionMode(1);
        } else {
            naviViewConfig.setCaptionMode(0);
        }
        if (DriverSettings.getInstance().getActionConfig().getString("viewMode", "").equals("1")) {
            naviViewConfig.setViewMode(11);
        } else if (DriverSettings.getInstance().getActionConfig().getString("viewMode", "").equals("2")) {
            naviViewConfig.setViewMode(12);
        } else if (DriverSettings.getInstance().getActionConfig().getString("viewMode", "").equals("3")) {
            naviViewConfig.setViewMode(13);
        } else {
            naviViewConfig.setViewMode(11);
        }
        if (DriverSettings.getInstance().getActionConfig().getString("autochange", "").equals("1")) {
            naviViewConfig.setAutoChangeZoom(true);
        } else if (DriverSettings.getInstance().getActionConfig().getString("autochange", "").equals("0")) {
            naviViewConfig.setAutoChangeZoom(false);
        } else {
            naviViewConfig.setAutoChangeZoom(false);
        }
        // The middle-view rules are added to the same params object each time, so repeated calls
        // only overwrite them.
        naviContainer = (RelativeLayout) naviView.getRootView().findViewById(R.id.navi_sdk_navi_container);
        int middleLayoutId = R.id.navi_sdk_lbs_navi_middle_layout;
        // Margins are in pixels. The rules place the middle view at the left under the middle
        // layout. Repeated calls overwrite the same rules.
        middleViewParams.setMargins(25, 24, 0, 0);
        middleViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        middleViewParams.addRule(RelativeLayout.BELOW, middleLayoutId);
        // The finished config goes to the view, which switches to display mode 1, and to the
        // settings panel so its controls match.
        naviView.applyConfig(naviViewConfig);
        naviView.setDisplayMode(1);
        NaviSettingPanel.getInstance(appContext).setNaviView(naviView);
        NaviSettingPanel.getInstance(appContext).setConfig(naviViewConfig);
    }

    /**
     * Delegates to the guarded version, so permission, order-state and calculated-path checks
     * apply.
     */
    @Override
    public void recalculateRoute() {
        recalculateRouteIfNeeded();
    }

    /**
     * True only in phase 1 (pick-up) or 3 (service); any other phase blocks parallel-road reports.
     */
    public boolean isPickupOrService() { // 接驾和服务才能调用此接口
        int phase = naviPhase;
        return phase == 1 || phase == 3;
    }

    public boolean isInNavi() {
        return NaviStateCenter.getInstance().isInNavi();
    }

    /**
     * Sets phase 4 and route status 4 once; skipped after destroy or when there is no route
     * manager.
     */
    @Override
    public void onComplete() { // 完成状态
        if (destroyed) return;
        if (routeManager != null) {
            naviPhase = 4;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("action", "onComplete");
                jsonObject.put("mLastOrderState", lastOrderState);
                jsonObject.put("orderState", "4");
                SdkLogger.logMessage("sdk", "sdkSetOrderState", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            routeManager.setOrderStatus(4);
        }
    }

    /**
     * Detaches and destroys the route manager, removes passenger markers, stops the engine and
     * removes its listeners before the static AMapNavi.destroy, stops tracing, leaves the registry
     * and network monitor, and nulls the callbacks. destroyed is set last.
     */
    @Override
    public void destroy(String source) {
        if (routeManager != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("source", source);
                jsonObject.put("action", "destroy");
                jsonObject.put("DriverRouteManager", "" + this);
                SdkLogger.logMessage("sdk", "sdk_manager_destroy", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            routeManager.setOnSelectRouteListener(null);
            onSelectRouteListener = null;
            routeManager.setInfoWindowAdapter(null);
            routeManager.setDriverRouteCallback(null);
            routeManager.destroy();
            routeManager = null;
            infoWindowAdapter = null;
        }

        if (wayPointMarkers != null && wayPointMarkers.size() > 0) {
            for (Marker marker : wayPointMarkers) {
                marker.setVisible(false);
                marker.remove();
                marker.destroy();
            }
            wayPointMarkers.clear();
        }

        if (aMapNavi != null) {
            aMapNavi.stopNavi();
            aMapNavi.removeParallelRoadListener(parallelRoadListener);
            aMapNavi.removeAMapNaviListener(naviListenerAdapter);
            // AMapNavi.destroy is static and releases the shared engine, so any other manager
            // still holding it must not use it afterwards.
            AMapNavi.destroy();
            parallelRoadListener = null;
            naviListenerAdapter = null;
            DriverNaviListener = null;
            aMapNavi = null;
        }

        if (!skipTraceRecord) {
            TraceRecorder.getInstance().stop();
        }

        // The registry entry is removed by order id.
        ManagerRegistry.getInstance().remove(getOrderId());

        NetworkMonitor.unregister(networkStateListener);

        // 字段置空 帮助内存回收
        naviViewProxy = null;
        parallelRoadCallback = null;
        naviInfoCallback = null;
        gpsSignalCallback = null;
        routeNotifyCallback = null;
        routeResultCallback = null;
        pathStatusCallback = null;
        naviModeCallback = null;
        destroyed = true;
    }

    /**
     * A url without a scheme is resolved against the directory of the current JS file, e.g. jsPath
     * "pages/a/index.js" gives the base "pages/a/". Urls with a scheme, or an empty jsPath, are
     * returned after preprocessing only.
     */
    public final String resolveNaviPath(String url) {
        String processed = PathUtils.preProcessUrl(url);
        String scheme = Uri.parse(processed).getScheme();
        String jsPath = ajxContext.getJsPath();
        return TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(jsPath)
                ? PathUtils.processPath(jsPath.substring(0, jsPath.lastIndexOf("/") + 1), processed) : processed;
    }

    /**
     * Only stops reports; the engine keeps running.
     */
    @Override
    public void removeNaviInfoCallback() {
        naviInfoCallback = null;
    }

    /**
     * Cancels the network retry, drops the held opening prompt and turns quiet mode off. Engine
     * speech and the TtsPlayer queue are stopped only when the navi source is 2, which the back
     * button sets.
     */
    public final void exitNaviByHand() {
        handler.removeMessages(0);
        ttsPlayedMap.remove(getOrderId());
        naviQuiet = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("type", 0);
            SdkLogger.logMessage("sdk", "sdk_exit_navi", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NaviStateCenter.getInstance().getNaviSource() == 2) {
            try {
                AMapNavi.getInstance(AMapAppGlobal.getApplication()).stopSpeak();
            } catch (AMapException e) {
                e.printStackTrace();
            }
            TtsPlayer.getInstance().clear();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("type", 0);
                SdkLogger.logMessage("sdk", "exit_navi_by_hand", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBubbleLayout(String bubbleLayout) {
        NaviInfoProxy proxy = naviViewProxy;
        if (proxy != null) {
            proxy.setBubbleLayout(bubbleLayout);
        }
    }

    // 接驾、服务中的订单状态尚未上报过路线时需要上报
    public final boolean canRecalculate() {
        // Needs the engine. Only states 35000, 45000 and 65000 qualify, and each only until its
        // route has been uploaded once.
        if (aMapNavi == null) {
            return false;
        }

        if (getOrderState() == 35000 || getOrderState() == 45000 || getOrderState() == 65000) {
            if (uploadedOrderStates == null || !uploadedOrderStates.contains(getOrderState())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Receives Boolean.TRUE or FALSE from the engine's calculation result callbacks.
     */
    @Override
    public void setRouteResultCallback(JsFunctionCallback callback) {
        routeResultCallback = callback;
    }

    /**
     * Mode 3 makes navigation quiet and clears queued speech; any other mode turns quiet off. Each
     * change is logged with the current sound state.
     */
    public void onBroadcastModeChanged(int broadcastMode) {
        if (broadcastMode == 3) {
            naviQuiet = true;
            TtsPlayer.getInstance().clear();
        } else {
            naviQuiet = false;
        }

        Map<String, String> properties = new HashMap<>();
        properties.put("action", "onBroadcastModeChanged");
        properties.put("orderId", getOrderId());
        properties.put("mode", "" + broadcastMode);
        properties.put("isNaviQuietMode", "" + naviQuiet);
        properties.put("isInNavi", "" + isInNavi());
        properties.put("isPlaySound", "" + playSound);
        SdkLogger.logProperties("sdk", "sdk_playTTS", properties);
    }

    /**
     * routeManager is used without a check, so this must not be called after destroy.
     */
    @Override
    public void setMultipleRouteNaviMode(boolean enable) {
        routeManager.setMultipleRouteNaviMode(enable);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", getOrderId());
            jsonObject.put("action", "setMultipleRouteNaviMode");
            jsonObject.put("value", enable);
            jsonObject.put("orderState", getOrderState());
            SdkLogger.logMessage("sdk", "sdk_muti_route", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 播放之前暂存的出发播报
    public void restoreTts() {
        // Runs on the handler thread. It acts only when a held opening prompt exists and the order
        // is not yet marked. If restoreTts has not played yet, it clears the queue, adds the
        // auto-navigation tip under the same conditions as live prompts, speaks it and sets
        // departurePrepared. Either way the order is then marked so later prompts are not
        // prefixed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String orderId = getOrderId();
                if (!ttsSentMap.containsKey(orderId) && ttsPlayedMap.containsKey(orderId)) {
                    if (!departurePrepared) {
                        String tts = ttsPlayedMap.get(orderId);
                        pathSaved = true;
                        TtsPlayer.getInstance().clear();
                        // The tip goes after the four-character opening phrase and a comma, or at
                        // the end for any other prompt, as in onGetNavigationText.
                        if (!TextUtils.isEmpty(tts) && DriverSettings.getInstance().getAutoNaviMode() == 1 && naviStarted
                                && TextUtils.equals(readDriverAutoNaviSetting(), "true")) {
                            if (tts.startsWith("\u5f00\u59cb\u5bfc\u822a")) {
                                tts = tts.substring(0, tts.indexOf("\u822a") + 1) + ","
                                        + DriverSettings.getInstance().getAutoNaviTip() + tts.substring(4);
                            } else if (tts.startsWith("\u51c6\u5907\u51fa\u53d1")) {
                                tts = tts.substring(0, tts.indexOf("\u53d1") + 1) + ","
                                        + DriverSettings.getInstance().getAutoNaviTip() + tts.substring(4);
                            } else {
                                tts = tts + DriverSettings.getInstance().getAutoNaviTip();
                            }
                        }
                        // Set even when no tip was added, so later live prompts do not add the tip
                        // either.
                        ttsPrefixApplied = true;
                        if (SdkConfig.useImmediateTts) {
                            TtsPlayer.getInstance().speakNow(tts);
                        } else {
                            TtsPlayer.getInstance().speak(tts);
                        }
                        departurePrepared = true;
                    }
                    ttsSentMap.put(orderId, "\u5f00\u59cb\u5bfc\u822a");
                }
            }
        });
    }

    /**
     * Drops the held prompt, turns quiet off and sets NaviStateCenter's status to "none".
     */
    public void resetNaviState() {
        ttsPlayedMap.remove(getOrderId());
        naviQuiet = false;
        NaviStateCenter.getInstance().setNaviStatus("none");
    }

    /**
     * A negative duration disables the countdown; zero or more enables it and sets that value. A
     * destroyed manager is skipped.
     */
    @Override
    public void setWaitingCountdown(int duration) {
        RouteManager manager = routeManager;
        if (manager == null) return;
        if (duration < 0) {
            manager.setWaitingCountdownEnabled(false);
        } else {
            manager.setWaitingCountdownEnabled(true);
            routeManager.setWaitingCountdown(duration);
        }
    }

    /**
     * A non-zero order type only updates the order property. Type 0 logs the creation and sends
     * pick-up and destination to the route manager. Only AMapException is caught here.
     */
    public void refreshRoute() {
        try {
            int orderType = orderProperty.getOrderType();

            if (orderType != 0) {
                routeManager.setOrderProperty(orderProperty);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("action", "onOrderCreate");
                jsonObject.put("orderState", "" + orderProperty.getOrderType());
                SdkLogger.logMessage("sdk", "sdkSetOrderState", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            routeManager.setOrderPoints(orderProperty, pickUpPoi, destPoi, null);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets phase 1, uploads the trace gathered so far and puts the route in status 1; skipped when
     * there is no route manager.
     */
    public void onPickupState() { //接驾状态
        if (routeManager != null) {
            naviPhase = 1;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("action", "onPickup");
                jsonObject.put("orderState", "1");
                SdkLogger.logMessage("sdk", "sdkSetOrderState", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            uploadTraceLocations();
            routeManager.setOrderStatus(1);
        }
    }

    /**
     * The GPS callback gets a plain boolean from onGpsSignalWeak.
     */
    @Override
    public void setGpsSignalCallback(JsFunctionCallback callback) {
        gpsSignalCallback = callback;
    }

    /**
     * Sets phase 3 and uploads the trace. Shared rides keep route status 1 and all other orders
     * switch to 3. Sound is turned off again.
     */
    public void onServiceStarted() { //服务状态
        if (routeManager != null) {
            naviPhase = 3;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("action", "onStartService");
                jsonObject.put("orderState", "3");
                SdkLogger.logMessage("sdk", "sdkSetOrderState", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            uploadTraceLocations();
            if (carSharingOrder) {
                routeManager.setOrderStatus(1);
            } else {
                routeManager.setOrderStatus(3);
            }
            playSound = false;
        }
    }

    /**
     * Stores the source tag and padding JSON, then shows the declaration page or starts
     * navigation. startCallback gets the stored consent right away and must not be null. When
     * consent was missing, it first gets false here and later TRUE from a page button.
     */
    @Override
    public void requestStartNavi(String jsonData, JsFunctionCallback callback, com.autonavi.common.Callback startCallback,
            String sourceTag) {
        this.sourceTag = sourceTag;
        this.viewPaddingJson = jsonData;
        boolean isDeclared = isNaviDeclared();
        if (!isDeclared) {
            showNaviDeclarePage(jsonData, callback);
        } else {
            startNavi(jsonData, callback);
        }

        naviStartCallback = startCallback;
        startCallback.callback(isDeclared);
    }

    /**
     * Sets phase 2. Route status 2 is sent only for orders that are not shared rides, which stay
     * in their current status.
     */
    public void onWaitingState() { //等待
        if (routeManager != null) {
            naviPhase = 2;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", getOrderId());
                jsonObject.put("action", "onWaiting");
                jsonObject.put("showRouteWaiting", showRouteWaiting);
                jsonObject.put("orderState", "2");
                SdkLogger.logMessage("sdk", "sdkSetOrderState", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!carSharingOrder) {
                routeManager.setOrderStatus(2);
            }
            playSound = false;
        }
    }

    /**
     * Ignored when there is no route manager.
     */
    @Override
    public void setRouteFillColor(int fillColor) {
        RouteManager manager = routeManager;
        if (manager != null) {
            manager.setRouteColor(fillColor);
        }
    }

    /**
     * Called at the start of parsePassengerWayPoints, so marker z-indexes restart at 202 on every
     * rebuild.
     */
    public final void resetZIndex() {
        zIndexCounter = 201;
    }

    // 无网倒计时结束后检查网络，有网则重新算路，否则继续倒计时
    public static class NaviHandler extends Handler {
        /**
         * Holds the manager weakly, so a pending delayed message does not keep a dropped manager
         * alive; once it is collected, messages do nothing.
         */
        public WeakReference<DriverNaviManager> managerRef;

        public NaviHandler(DriverNaviManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        /**
         * Handles the 5-minute network countdown and the 5-second retry after error 1001, ignoring
         * msg.what. Online it recalculates when needed; offline it shows a toast and schedules
         * another 5-minute check. The loop ends when the network returns or a removeMessages call
         * cancels it.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                DriverNaviManager manager = managerRef.get();
                if (manager == null) {
                    return;
                }
                if (NetworkMonitor.isConnected(AMapAppGlobal.getApplication())) {
                    manager.recalculateRouteIfNeeded();
                } else {
                    ToastUtil.show(ResUtil.getString(R.string.error_network_failure_retry));
                    manager.startNetworkCountDown();
                }
            } catch (Exception e) {
                // Any exception is printed and logged with its stack trace, so a failure in one
                // run does not reach the Handler.
                e.printStackTrace();
                Map<String, String> properties = new HashMap<>();
                properties.put("action", "mMainHandler");
                properties.put("msg", Log.getStackTraceString(e));
                SdkLogger.logProperties("sdk", "exception", properties);
            }
        }
    }
}
