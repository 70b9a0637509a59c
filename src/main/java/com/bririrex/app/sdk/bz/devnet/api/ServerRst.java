/*
 * Turns a raw microservice HTTP response body into an immutable ServerRst that holds the HTTP
 * status, a server code, a parsed result and the original text. Each static factory first checks
 * the HTTP status: anything other than 200 takes its code from ServerUtils.handleErrRsp and leaves
 * the result null. For a 200 body, an envelope with a non-null error_code supplies the code, and
 * on code 0 the payload is read from error_info as a string, a JSONObject, a Jackson-mapped object
 * or a list. A parsing failure is logged; makeJson, makeObj and makeListObj also re-derive the
 * code from handleErrRsp, while makeString keeps the code it already had.
 */
package com.bririrex.app.sdk.bz.devnet.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 微服务云请求响应结果数据解析
 */
public class ServerRst<T> {
    public static final String TAG = "MicroRst";
    public final int httpStatus; //http请求状态码
    public final int code; //服务器响应code
    public final T result;  //解析后的结果
    public final String original; //服务器响应的原始字符串

    /**
     * Success is judged only by the server code, not by httpStatus: a 200 response whose envelope
     * carries a non-zero error_code fails, and a non-200 response succeeds only if handleErrRsp
     * returns 0.
     */
    public boolean isSuccess() {
        return code == 0;
    }
    /**
     * One Jackson mapper from JsonUtils is shared by makeObj and makeListObj.
     */
    private static ObjectMapper omapper = JsonUtils.getObjectMapper();

    /**
     * Private, so instances come only from the static factories, and every field is fixed once.
     */
    private ServerRst(int httpStatus,int code, T result,String original) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.result = result;
        this.original = original;
    }

    @Override
    public String toString() {
        // Prints only the raw response, not the code or the status.
        return "MicroRst{" +
                "original='" + original + '\'' +
                '}';
    }

    //构造返回String
    public static ServerRst<String> makeString(int httpStatus,String original) {
        int code = 0;
        String result = null;
        try {
            // Non-200 response: the result stays null and the code comes from the error body.
            if(httpStatus != 200){
                //错误响应解析失败时使用的默认错误码
                code = 7340032;
                code = ServerUtils.handleErrRsp(original);
                return new ServerRst<>(httpStatus,code,result,original);
            }

            // A 200 body is kept as-is unless its text looks like a JSON object with an error_code
            // key, so a plain body such as OK gives code 0 and result OK without any JSON parsing.
            result = original;
            //再接着判断返回结果是否是json,包含error_code
            if(result.startsWith("{") && result.endsWith("}") && result.contains("error_code")){
                JSONObject json = new JSONObject(result);
                if(!json.isNull("error_code")) {
                    code = json.getInt("error_code");
                    // Code 0 unwraps error_info as text, which is empty if the key is absent; a
                    // non-zero code keeps the whole body, e.g. {"error_code":3} gives code 3 and a
                    // result equal to original.
                    result = code == 0 ? json.optString("error_info") : original;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return new ServerRst<>(httpStatus,code,result,original);
    }

    //构造返回JSONObject
    public static ServerRst<JSONObject> makeJson(int httpStatus,String original) {
        int code = 0;
        JSONObject result = null;
        try {
            if(httpStatus != 200){
                code = ServerUtils.handleErrRsp(original);
                return new ServerRst<>(httpStatus,code,result,original);
            }

            // Here a 200 body must be a JSON object; any other body throws, and the catch sets the
            // code from handleErrRsp while the result stays null.
            JSONObject json = new JSONObject(original);
            result = json;
            // Without error_code, the whole object is the result with code 0; with a non-zero
            // code, the whole object is kept as well.
            if(!json.isNull("error_code")) {
                code = json.getInt("error_code");
                if (code == 0) {
                    // error_info may be a nested object or a string holding JSON; a string not
                    // wrapped in braces leaves the whole envelope as the result.
                    if (null == json.optJSONObject("error_info")){
                        String info = json.optString("error_info");
                        //error_info为JSON字符串的情况
                        if (info.startsWith("{") && info.endsWith("}")){
                            result = new JSONObject(info);
                        }
                    }else{
                        result = json.optJSONObject("error_info");
                    }
                }
            }
        } catch (Exception e) {
            code = ServerUtils.handleErrRsp(original);
            VLog.e(TAG, e);
        }
        return new ServerRst<>(httpStatus,code,result,original);
    }

    public static ServerRst makeObj(int httpStatus, String original, Class clazz) {
        int code = 0;
        Object result = null;
        try {
            if(httpStatus != 200){
                code = ServerUtils.handleErrRsp(original);
                return new ServerRst<>(httpStatus,code,result,original);
            }

            // Same envelope test as makeString; a body without it, such as a bare JSON object or
            // array, is mapped directly to clazz.
            if(original.startsWith("{") && original.endsWith("}") && original.contains("error_code")) {
                JSONObject json = new JSONObject(original);
                if(!json.isNull("error_code")) {
                    code = json.getInt("error_code");
                    if(code == 0) {
                        // error_info is taken as a string and mapped by Jackson; a non-zero code
                        // leaves the result null.
                        result = omapper.readValue(json.optString("error_info"), clazz);
                    }
                }
            } else {
                result = omapper.readValue(original, clazz);
            }
        } catch (Exception e) {
            // Any failure, including a mapping error on a 200 body, replaces the code with the
            // value from handleErrRsp.
            code = ServerUtils.handleErrRsp(original);
            VLog.e(TAG, e);
        }
        return new ServerRst<>(httpStatus,code,result,original);

    }

    // 构造返回JSONArray list
    public static ServerRst<ArrayList> makeListObj(int httpStatus, String original, Class clazz) {
        int code = 0;
        List result = null;
        try {
            if(httpStatus != 200){
                code = ServerUtils.handleErrRsp(original);
                return new ServerRst<ArrayList>(httpStatus,code,(ArrayList)result,original);
            }

            if(original.startsWith("{") && original.endsWith("}") && original.contains("error_code")) {
                JSONObject json = new JSONObject(original);
                if(!json.isNull("error_code")) {
                    code = json.getInt("error_code");
                    if(code == 0) {
                        // Elements are typed by clazz and ArrayList is the container, which
                        // matches the ArrayList cast on return.
                        result = JsonUtils.toObjectList(omapper, json.optString("error_info"), ArrayList.class, clazz);
                    }
                }
            } else {
                result = JsonUtils.toObjectList(omapper, original, ArrayList.class, clazz);
            }
        } catch (Exception e) {
            code = ServerUtils.handleErrRsp(original);
            VLog.e(TAG, e);
        }
        return new ServerRst<ArrayList>(httpStatus,code,(ArrayList)result,original);
    }
}
