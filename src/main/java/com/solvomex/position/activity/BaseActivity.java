/*
 * Base for the app's screens. It inflates the layout a subclass names, adds the activity to
 * MyApplication's list, wires a shared toolbar and then lets the subclass build its views. It also
 * owns one reusable progress dialog and registers with EventBusHelper for pushes. Those pushes
 * (friend requests, SOS, safety notices and location requests) become dialogs whose buttons call
 * FriendApi or LocationRequest or post EventBus events. onDestroy undoes the list entry, the
 * dialog and the registration.
 */
package com.solvomex.position.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.MyApplication;
import com.solvomex.position.activity.request.FriendApi;
import com.solvomex.position.activity.request.LocationRequest;
import com.solvomex.position.bean.FriendRequestStatusEnum;
import com.solvomex.position.bean.HelpMeMsg;
import com.solvomex.position.bean.ISafeMsg;
import com.solvomex.position.bean.JPushBean;
import com.solvomex.position.bean.ReplyAskForFriendLocationMsg;
import com.solvomex.position.bean.RequestAskForFriendLocationMsg;
import com.solvomex.position.bean.eventbus.PushRequestSosListEvent;
import com.solvomex.position.bean.eventbus.RequestFriendEvent;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.dialog.HintDialog;
import com.solvomex.position.net.net.ApiRequestFriendResponse;
import com.solvomex.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.solvomex.position.util.AppConfig;
import com.solvomex.position.util.push.EventBusHelper;

import de.greenrobot.event.EventBus;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, EventBusHelper.PushListener {
	/**
	 * Set to this in onCreate before initView, so subclasses can already use it as a Context
	 * there.
	 */
	protected Activity activity;
	private View returnButton;
	private View rightIcon;
	private View rightTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout goes in first so that initToolbar and initView can find views. The toolbar is
		// set up before initView so that a subclass's setTitle replaces the app name. Push
		// registration comes last, after the views exist.
		setContentView(getLayoutId());
		MyApplication.addActivity(this);
		activity = this;
		initToolbar();
		initView();
		EventBusHelper.getInstance().register(this);
	}
	/**
	 * Drops its progress dialog and removes this activity from the application list. It
	 * also stops receiving pushes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		resetProgress();
		MyApplication.removeActivity(this);
		EventBusHelper.getInstance().unregister(this);
	}
	private TextView titleView;
	protected abstract void initView();
	protected abstract int getLayoutId();

	/**
	 * Every toolbar view is optional: a layout without toolbar_title or ivReturn leaves those
	 * fields null, and the title and back-button methods then do nothing.
	 */
	private void initToolbar(){
		rightIcon = findViewById(R.id.rightIcon);
		rightTextView =findViewById(R.id.rightText);
		returnButton = findViewById(R.id.ivReturn);
		titleView = findViewById(R.id.toolbar_title);
		TextView rightText = findViewById(R.id.tvRight);
		ImageView rightImage = findViewById(R.id.ivRight);
		if (titleView !=null){
			titleView.setText(AppConfig.getAppName());
		}
		if (returnButton != null){
			returnButton.setOnClickListener(v -> onBackClicked(v));
		}
	}

	private void onBackClicked(View v)
	{
		onBackPressed();
	}

	@Override
	public void onClick(View view) {

	}
	/**
	 * Writes only to the custom toolbar title, not the window title, and does nothing when the
	 * layout has no toolbar_title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null){
			titleView.setText(title);
		}
	}

	@Override public void setTitle(int titleId) {
		if (titleView != null){
			titleView.setText(titleId);
		}
	}
	/**
	 * Each activity has its own dialog, built the first time it shows progress. resetProgress in
	 * onDestroy drops it with the activity.
	 */
	private ProgressDialog progressDialog;
	protected void resetProgress()
	{
		hideProgress();
		progressDialog = null;
	}
	protected void showLoading()
	{
		showProgress("", "加载中...", true);
	}
	/**
	 * Reuses one dialog per activity. When the dialog is already showing, only its text and
	 * cancelability change, so repeated calls never stack dialogs.
	 */
	protected void showProgress(String title, String message, boolean cancelable)
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}
	/**
	 * Dismisses the dialog but keeps it for reuse; resetProgress also drops the reference.
	 */
	protected void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	/**
	 * Hides the soft keyboard only when the input method is active and a focused view has a window
	 * token; any exception is printed and swallowed.
	 */
	public void hideKeyboard(){
		try {
			InputMethodManager inputMethodManager =
					(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive() && getCurrentFocus() != null &&
					getCurrentFocus().getWindowToken() != null) {
				 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public void showBackButton(){
		if (returnButton != null){
			returnButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Declining and accepting both send the push's id to FriendApi, with false or true. Closing
	 * posts an ApiRequestFriendResponse with code 0 on the default EventBus. Cancel is disabled,
	 * so the user has to pick a button.
	 */
	private void showFriendRequestDialog(JPushBean msg)
	{
		HintDialog dialog = new HintDialog(activity, "请求添加关注", msg.getUserName() + " 正在请求关注你", "同意", "拒绝");
		dialog.enableCancel(false);
		dialog.setDismissOnClick(true);
		dialog.setListener(new HintDialog.HintDialogListener() {
			@Override public void onCancel(HintDialog dialog) {
				FriendApi.processFriendRequest(new ProcessRequestFriendTwoWayDto(msg.getId(), false, ""));
			}

			@Override public void onConfirm(HintDialog dialog) {
				FriendApi.processFriendRequest(new ProcessRequestFriendTwoWayDto(msg.getId(), true, ""));
			}

			@Override public void onClose(HintDialog dialog) {
				EventBus.getDefault().post(new ApiRequestFriendResponse().setCode(0));
			}
		});
		dialog.show();
	}
	@Override
	public void onFriendRequest(final JPushBean msg) {
		// A null push is ignored.
		if (msg == null)
		{
			return;
		}
		showFriendRequestDialog(msg);
	}

	@Override
	public void onHelpRequest(HelpMeMsg msg) {
		// The SOS list event is posted before the dialog, so listeners refresh whether or not the
		// user opens the location.
		EventBus.getDefault().post(new PushRequestSosListEvent());
		HintDialog dialog = new HintDialog(activity, "SOS求助", msg.getUserName() +
				"正在向你求助，请及时联系提供帮助", "查看位置", "关闭");
		dialog.enableCancel(false);
		dialog.setDismissOnClick(true);
		dialog.setListener(new HintDialog.HintDialogListener() {
			@Override public void onCancel(HintDialog dialog) {
				dialog.dismiss();
			}

			@Override public void onConfirm(HintDialog dialog) {
				// Opens the requesting user's location with no remark.
				LocationActivity.start(activity, msg.getUserName(), null, 0);
			}

			@Override public void onClose(HintDialog dialog) {

			}
		});
		dialog.show();
	}

	@Override
	public void onSafeNotice(ISafeMsg msg) {
		EventBus.getDefault().post(new PushRequestSosListEvent());
		HintDialog dialog = new HintDialog(activity, "SOS提醒", msg.getUserName() +
				"已安全", "知道了", null);
		dialog.setDismissOnClick(true);
		dialog.show();
	}

	@Override
	public void onFriendRequestResult(final JPushBean msg) {
		if (msg == null)
		{
			return;
		}
		// Accepted requests also post RequestFriendEvent, denied ones only show a dialog, and any
		// other status shows nothing.
		if (msg.getRequestStatus() == FriendRequestStatusEnum.ACCEPT)
		{
			EventBus.getDefault().post(new RequestFriendEvent());
			HintDialog dialog = new HintDialog(activity, "关注结果反馈",
					"你的关注请求已被  " + msg.getOtherUserName() + " 同意", "知道了", null);
			dialog.setDismissOnClick(true);
			dialog.show();

		}
		else if (msg.getRequestStatus() == FriendRequestStatusEnum.DENIED)
		{

			HintDialog dialog = new HintDialog(activity, "关注结果反馈",
					"你的关注请求已被  " + msg.getOtherUserName() + " 拒绝", "知道了", null);
			dialog.setDismissOnClick(true);
			dialog.show();
		}
	}

	@Override
	public void onLocationReplyReceived(final ReplyAskForFriendLocationMsg msg) {
		// An agreement offers to open the friend's location with their remark; a refusal only
		// shows an acknowledgement.
		if (msg.getAgreement())
		{
			ConfirmDialog.ConfirmDialogBuilder confirm = new ConfirmDialog.ConfirmDialogBuilder(activity, "请求获取位置答复",
					"(" + msg.getFriendUserName() + ") 同意了您的查看位置请求，您可以立即查看他的位置",
					"查看");
			confirm.setCancelText("取消");
			confirm.create();
			confirm.setListener(new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					LocationActivity.start(activity, msg.getFriendUserName(), msg.getFriendRemark(), 0);
				}
			});
			confirm.show(false);
		}
		else
		{
			ConfirmDialog.ConfirmDialogBuilder confirm = new ConfirmDialog.ConfirmDialogBuilder(activity, "请求获取位置答复",
					"(" + msg.getFriendUserName() + ") 拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置",
					"我知道了");
			confirm.create();
			confirm.show(false);
		}
	}

	@Override
	public void onLocationRequest(final RequestAskForFriendLocationMsg msg) {
		// Allow and deny both reply with the friend's user name and the request code from the
		// push, so the answer is tied to this request.
		ConfirmDialog.ConfirmDialogBuilder confirm = new ConfirmDialog.ConfirmDialogBuilder(activity, "请求获取位置提示",
				"(" + msg.getFriendUserName() + ") 请求获取您的位置，是否允许"
				,
				"允许");
		confirm.setCancelText("拒绝");
		confirm.create();
		confirm.setListener(new ConfirmDialog.ActionListener() {
			@Override
			public void onCancel() {
				LocationRequest.replyLocationRequest(msg.getFriendUserName(), msg.getRequestCode(), false);
			}

			@Override
			public void onConfirm() {
				LocationRequest.replyLocationRequest(msg.getFriendUserName(), msg.getRequestCode(), true);
			}
		});
		confirm.show(false);
	}
}
