/*
 * Sends feedback and feedback messages to the server and fetches them back over HTTP, using the
 * JSON mapper and session cookie inherited from AbsSrvDao. Each method builds its request with a
 * JSON content type and the Cookie header, sends a body where it has one, then reads the status
 * code and response body. Only status 200 counts as success. On any other status, every method
 * except queryNewInteractions passes the body to ServerUtils.handleErrRsp, and any exception is
 * logged; int methods then return -1 and the rest return null.
 */
package com.bririrex.app.sdk.bz.feedback.db;

import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedBackNao extends AbsSrvDao{
	private static final String TAG = "FeedBackSrvDao";
	
	/**
	 * 提交反馈
	 */
	public int submitFeedback(final Feedback feedback) {
		HttpRequest m = HttpRequest.post(ServerApiV1.SERVER_COMMIT_FEEDBACK);
		m.contentType("application/json");
		m.header("Cookie", getCookie());
		try {
			// The whole Feedback object is serialized by the mapper as the request body, so the
			// JSON sent follows the model's fields and the mapper's settings.
			String param = mapper.writeValueAsString(feedback);
			m.send(param);
			int rsp = m.code();
			String rbody = m.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_COMMIT_FEEDBACK, param, rsp, rbody));
			if (rsp == 200) {
				JSONObject body = new JSONObject(rbody);
				// Copies the server's id into the caller's object; optLong gives 0 when the reply
				// has no "id", and the method still returns 0 in that case.
				feedback.id = body.optLong("id");
				return 0;
			} else {
				ServerUtils.handleErrRsp(rbody);
				return -1;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
			return -1;
		}
	}
	
	/**
	 * 提交反馈互动
	 */
	public int insertInteract(FeedbackMsg fbMsg){
		HttpRequest m = HttpRequest.post(ServerApiV1.SERVER_COMMIT_FEEDBACK_MSG);
		m.contentType("application/json");
		m.header("Cookie", getCookie());
		try {
			// The whole message is serialized as the request body, just as submitFeedback does
			// with Feedback.
			String param = mapper.writeValueAsString(fbMsg);
			m.send(param);
			int rsp = m.code();
			String rbody = m.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_COMMIT_FEEDBACK_MSG, param, rsp, rbody));
			if (rsp == 200) {
				JSONObject body = new JSONObject(rbody);
				// The server's id replaces fbMsg.id; a nonzero id set here is one that
				// FeedBackMsgDao.insert keeps rather than assigning a local id.
				fbMsg.id = body.optLong("id");
				return 0;
			} else {
				ServerUtils.handleErrRsp(m.body());
				return -1;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
			return -1;
		}
	}

	/**
	 * 更新新消息状态
	 */
	public int setFbMsgStatu(FeedbackMsg fbMsg){
		HttpRequest m = HttpRequest.put(ServerApiV1.SERVER_QUERRY_FEEDBACK_SETSTATU);
		m.contentType("application/json");
		m.header("Cookie", getCookie());
		try {
			String param = mapper.writeValueAsString(fbMsg);
			m.send(param);
			int rsp = m.code();
			// On success the response body is neither read nor logged; the status code alone
			// decides the result.
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", ServerApiV1.SERVER_QUERRY_FEEDBACK_SETSTATU, param, rsp));
			if (rsp == 200) {
				return 0;
			} else {
				ServerUtils.handleErrRsp(m.body());
				return -1;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
			return -1;
		}
	}

	/**
	 * 获取反馈详情
	 */
	public Feedback queryFeedBack(long feedbackId){
		// The feedbackId is formatted into the URL template and no body is sent; a 200 reply is
		// read by the mapper into a single Feedback.
		HttpRequest m = HttpRequest.get(String.format(ServerApiV1.SERVER_QUERRY_FEEDBACK_DETAIL, feedbackId));
		m.contentType("application/json");
		m.header("Cookie", getCookie());
		try {
			int rsp = m.code();
			String rbody = m.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_QUERRY_FEEDBACK_DETAIL, rsp, rbody));
			if (rsp == 200) {
				return mapper.readValue(rbody, Feedback.class);
			} else {
				ServerUtils.handleErrRsp(rbody);
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * 根据用户来获取反馈列表
	 */
	public List<Feedback> queryAllFeedBacks(long startId, int pageNum, int pageSize) {
		HttpRequest m = HttpRequest.post(ServerApiV1.SERVER_QUERRY_FEEDBACKS);
		m.contentType("application/json");
		m.header("Cookie", getCookie());
		try {
			JSONObject obj = new JSONObject();
			obj.put("page_num", pageNum);
			obj.put("page_size", pageSize);
			// start_id is sent only when startId is 0 or more, so passing -1 sends just page_num
			// and page_size.
			if (startId >= 0) {
				obj.put("start_id", startId);
			}
			m.send(obj.toString());
			int rsp = m.code();
			String rbody = m.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_QUERRY_FEEDBACKS, obj.toString(), rsp, rbody));
			if (rsp == 200) {
				// A 200 reply is read as a JSON array into an ArrayList of Feedback objects.
				return JsonUtils.toObjectList(mapper, rbody, ArrayList.class, Feedback.class);
			} else {
				ServerUtils.handleErrRsp(rbody);
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, "Exception===" + e);
			return null;
		}
	}
	
	/**
	 * 根据反馈id来获取互动信息列表
	 */
	public List<FeedbackMsg> queryInteractionsByTheme(long startId, long feedbackId, int pageNum, int pageSize) {
		// The feedbackId goes into the URL and the paging fields go into the body, with the same
		// start_id rule as queryAllFeedBacks.
		HttpRequest m = HttpRequest.post(String.format(ServerApiV1.SERVER_QUERRY_FEEDBACK_ALLMSG, feedbackId));
		m.contentType("application/json");
		m.header("Cookie", getCookie());
		try {
			JSONObject obj = new JSONObject();
			obj.put("page_num", pageNum);
			obj.put("page_size", pageSize);
			if (startId >= 0) {
				obj.put("start_id", startId);
			}
			m.send(obj.toString());
			int rsp = m.code();
			String rbody = m.body();
			VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_QUERRY_FEEDBACK_ALLMSG, obj.toString(), rsp, rbody));
			if (rsp == 200) {
				return JsonUtils.toObjectList(mapper, rbody, ArrayList.class, FeedbackMsg.class);
			} else {
				ServerUtils.handleErrRsp(rbody);
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * 获取最新的互动信息
	 */
	public List<FeedbackMsg> queryNewInteractions() {
		HttpRequest m = HttpRequest.get(String.format(ServerApiV1.SERVER_QUERRY_FEEDBACK_REPLYS));
		m.contentType("application/json");
		m.header("Cookie", getCookie());
		try {
			int rsp = m.code();
			String rbody = m.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", ServerApiV1.SERVER_QUERRY_FEEDBACK_REPLYS, rsp, rbody));
			if (rsp == 200) {
				return JsonUtils.toObjectList(mapper, rbody, ArrayList.class, FeedbackMsg.class);
			} else {
				return null;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
			return null;
		}
	}
}
