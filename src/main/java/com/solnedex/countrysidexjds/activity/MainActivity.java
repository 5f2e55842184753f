/*
 * Hosts a web app in a WebView and gives page script a bridge object named "wst" that it can call.
 * Through it the page reads the app version, a stored push client id and the saved login fields,
 * and it can dial a number, pick or capture a picture for upload, or start an APK download. Page
 * starts, load errors and upload results reach the UI as MyHandler messages: 0 hides the bottom
 * bar, 1 shows it, and 2 returns from the image preview and passes an upload result to the page. A
 * downloaded APK is offered for install only after DownloadCompleteReceiver finds that its
 * signatures match the installed app's.
 */
package com.solnedex.countrysidexjds.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solnedex.countrysidexjds.R;
import com.solnedex.countrysidexjds.tools.Tools;
import com.solnedex.countrysidexjds.tools.UploadTools;
import com.solnedex.countrysidexjds.views.CustomWebview;
import com.solnedex.countrysidexjds.views.ProgressImageView;
import com.solnedex.countrysidexjds.views.SelectPictureDialog;
import com.solnedex.countrysidexjds.views.TitleBarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class MainActivity extends FragmentActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String APP_ID = "";		//微信应用id
	
	private String sdPath;

	/**
	 * REQUEST_* codes come back in onActivityResult. PERMISSION_REQUEST_CODE comes back in
	 * onRequestPermissionsResult instead, so sharing the value 1 with REQUEST_THUMBNAIL causes no
	 * clash.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int REQUEST_ALBUM = 0;
	private static final int REQUEST_THUMBNAIL = 1;
	private static final int REQUEST_ORIGINAL = 2;
	private static final int PERMISSION_REQUEST_CODE = 1;
	private final static String PICTURE_PARAM_NAME = "PICTURE_NAME";
	private LinearLayout bottom_bar;
	private ImageView IMG_homepage;
	private ImageView IMG_infomgmt;
	private ImageView IMG_mywork;
	private ImageView IMG_settings;
	private TextView TV_homepage;
	private TextView TV_infomgmt;
	private TextView TV_mywork;
	private TextView TV_settings;
	private LinearLayout LL_homepage;
	private LinearLayout LL_infomgmt;
	private LinearLayout LL_mywork;
	private LinearLayout LL_settings;
	private RelativeLayout LL_webviewLayout;
	private RelativeLayout LL_imageLayout;
	private CustomWebview mWebView;
	private ProgressImageView progressImageView;
	private ImageButton image_cancel_button;
	private ImageButton image_confirm_button;
	private TitleBarView mTitleBar;
	/**
	 * Static, so the login values survive between setUsernameNPassword and a later
	 * saveUsernameNPassword even across activity instances.
	 */
	static String name;
	static String password;
	/**
	 * Holds NO ("0") or YES ("1"); a password is kept and filled back only when it is YES.
	 */
	private String isMemory = "";
	private final static String NO = "0";
	private final static String YES = "1";
	/**
	 * Matched as a substring of each URL that starts loading; any URL containing it hides the
	 * bottom bar.
	 */
	private final static String APP_LOGOUT_POST = "login";
	private final static String APP_HOMEPAGE_URL = "main";
	private final static String PICTURE_UPLOAD_URL = "/home/pictureUpload";
	/**
	 * Created in onCreate before the WebViewClient is attached, because the client's callbacks
	 * post to it.
	 */
	private MyHandler layoutHandler;
	private Bitmap bitmap;
	private String FILE = "SPFile";
	private SharedPreferences sp = null;
	/**
	 * picPath is set before the camera starts or from the album result, and the upload reads it;
	 * pictureName is the file name shown to the user.
	 */
	private String picPath, pictureName;	//拍照获取的图片路径
	/**
	 * After the first bridge call reads the client id, later calls pass an empty string to the
	 * page.
	 */
	private boolean ifSaveClientId = false; //获取期望保存client id的标志
	private static final String APP_URL = "http://www.app-server.example:8090/xjdscountrysideapp"; //网址
	private int progress = 0;
	private DownloadCompleteReceiver receiver;

	private IWXAPI api;

	/**
	 * Builds the views, loads the login page, attaches the bridge and the page-event client, and
	 * registers the download receiver and the IWXAPI handle that onDestroy releases.
	 */
	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		LL_webviewLayout = (RelativeLayout) findViewById(R.id.webviewLayout);
		LL_imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		mWebView = (CustomWebview) findViewById(R.id.webview);
		mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		IMG_homepage = (ImageView) findViewById(R.id.img_homepage);
		IMG_infomgmt = (ImageView) findViewById(R.id.img_infomgmt);
		IMG_mywork = (ImageView) findViewById(R.id.img_mywork);
		IMG_settings = (ImageView) findViewById(R.id.img_settings);
		TV_homepage = (TextView) findViewById(R.id.tv_homepage);
		TV_infomgmt = (TextView) findViewById(R.id.tv_infomgmt);
		TV_mywork = (TextView) findViewById(R.id.tv_mywork);
		TV_settings = (TextView) findViewById(R.id.tv_settings);

		LL_homepage = (LinearLayout) findViewById(R.id.ll_homepage);
		LL_infomgmt = (LinearLayout) findViewById(R.id.ll_infomgmt);
		LL_mywork = (LinearLayout) findViewById(R.id.ll_mywork);
		LL_settings = (LinearLayout) findViewById(R.id.ll_settings);

		LL_homepage.setOnClickListener(onClickListener);
		LL_infomgmt.setOnClickListener(onClickListener);
		LL_mywork.setOnClickListener(onClickListener);
		LL_settings.setOnClickListener(onClickListener);

		Log.d(TAG, "onCreateView");
		mWebView.loadUrl(APP_URL + "/home/login");
		// Page script reaches the public @JavascriptInterface methods of this activity through the
		// name "wst".
		mWebView.addJavascriptInterface(this, "wst");
		// Must be set before any bridge method runs, since several of them read or write these
		// preferences.
		sp = this.getSharedPreferences(FILE, MODE_PRIVATE);
		layoutHandler = new MyHandler(this);
		mWebView.setWebViewClient(new WebViewClient(){ 
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns the default result, so the WebView keeps loading links itself.
				return super.shouldOverrideUrlLoading(view, url); 
			} 

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{  
				// Replaces the failed page with a blank one. Message 2 then carries no bundle, so
				// the page script receives the text 'null' as its result.
				view.stopLoading();
				view.loadUrl("about:blank"); 
				layoutHandler.sendEmptyMessage(2);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Example: ".../home/login" contains "login" and sends 0, hiding the bar;
				// ".../admin/main" sends 1 and shows it.
				if (url.contains(APP_LOGOUT_POST)) {
					layoutHandler.sendEmptyMessage(0);
				} else {
					layoutHandler.sendEmptyMessage(1);
				}
				super.onPageStarted(view, url, favicon);
			}


		}); 

		bottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		// The bar stays hidden until the first page whose URL does not contain "login" starts
		// loading; the homepage tab starts highlighted.
		bottom_bar.setVisibility(View.GONE);
		selectBottomTab(R.id.ll_homepage);
		
		//相机
		progressImageView = (ProgressImageView) findViewById(R.id.progressImageView);
		image_cancel_button = (ImageButton) findViewById(R.id.image_cancel_button);
		image_confirm_button = (ImageButton) findViewById(R.id.image_confirm_button);
		image_cancel_button.setOnClickListener(onImageClickListener);
		image_confirm_button.setOnClickListener(onImageClickListener);
		
		// The manager is assigned here, before downloadApk or the receiver can use it.
		manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		receiver = new DownloadCompleteReceiver();
    	registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));//注册广播接收者，监听下载状态

		//微信
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
	}

	/**
	 * Bridge methods run off the UI thread, so WebView calls are posted with runOnUiThread.
	 */
	@JavascriptInterface
	public void startFunction(){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String versionName = getVersionName();
				// A null or empty version, as getVersionName returns when the package lookup
				// fails, is sent as "1.0.0".
				if (versionName != null && !versionName.equals("")) {
					mWebView.loadUrl("javascript:javacalljswithargs("+"'"+ versionName +"'"+")");
				} else {
					mWebView.loadUrl("javascript:javacalljswithargs("+"'"+ "1.0.0" +"'"+")");
				}
			}
		});

	}

	/**
	 * Returns the versionName of this package, or null when the lookup throws
	 * NameNotFoundException.
	 */
	@JavascriptInterface
	public String getVersionName(){
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@JavascriptInterface
	public void getClientIdForGeTui(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On the first call it sends the "clientId" preference, or "" if that is absent.
				// After that the flag is set and every later call sends "".
				String clientId = "";
				if (!ifSaveClientId) { //如果没有保存过ClientId，那么从sharePreferences获取
					clientId = sp.getString("clientId", "");
					Log.d(TAG, ">>>>>>>>>>>clientId: " + clientId);
					ifSaveClientId = true;
				}
				mWebView.loadUrl("javascript:javacallGetClientId("+"'"+ clientId+"'"+")");
			}
		});
	}
	
	@JavascriptInterface
	public void makeCall(final String phoneNum) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phoneNum));
				startActivity(intent);
			}
		});
	}
	
	@JavascriptInterface
	public void getUsernameNPassword(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With nothing saved, isMemory defaults to "0" and the page gets ('0', '', '').
				// Each value is placed between single quotes as it is.
				isMemory = sp.getString("isMemory", NO);
				name = sp.getString("name", "");
				password = "";
				if (isMemory.equals(YES)) {
					password = sp.getString("password", "");
				}
				mWebView.loadUrl("javascript:javacallFillLoginForm("+"'"+ isMemory+"','"+name+"','"+password+"'"+")");
			}
		});
	}
	
	@JavascriptInterface
	public void setUsernameNPassword(final String userIsMemory, final String username, final String userpassword){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only updates the in-memory fields; nothing is written until
				// saveUsernameNPassword runs.
				isMemory = userIsMemory;
				name = username;
				if (userIsMemory.equals(YES)) {
					password = userpassword;
				} else {
					password = "";
				}
			}
		});
	}
	
	@JavascriptInterface
	public void saveUsernameNPassword(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Writes whatever the fields hold now. commit() writes synchronously on the UI
				// thread.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("name", name);
				edit.putString("password", password);
				edit.putString("isMemory", isMemory);
				edit.commit();
			}
		});
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Highlights the tab first and then loads its page. That page start sends message 1,
			// so the bar stays visible.
			selectBottomTab(v.getId());
			switch (v.getId()) {

			case R.id.ll_homepage:
				mWebView.loadUrl(APP_URL + "/admin/main");
				break;
			case R.id.ll_infomgmt:
				mWebView.loadUrl(APP_URL + "/admin/main2");
				break;
			case R.id.ll_mywork:
				mWebView.loadUrl(APP_URL + "/admin/main3");
				break;
			case R.id.ll_settings:
				mWebView.loadUrl(APP_URL + "/admin/main4");
				break;
			}
		}
	};

	/**
	 * Each case gives the chosen tab the selected color, bold text and its "_select" icon, and
	 * resets the other three; an unknown id leaves all four unchanged.
	 */
	public void selectBottomTab(int id) {

		switch (id) {
		case R.id.ll_homepage:

			TV_homepage.setTextColor(getResources().getColor(R.color.bottom_text_selected));
			TV_homepage.getPaint().setFakeBoldText(true);
			TV_infomgmt.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_infomgmt.getPaint().setFakeBoldText(false);
			TV_mywork.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_mywork.getPaint().setFakeBoldText(false);
			TV_settings.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_settings.getPaint().setFakeBoldText(false);

			IMG_homepage.setImageResource(R.drawable.homepage_select);
			IMG_infomgmt.setImageResource(R.drawable.infomgmt);
			IMG_mywork.setImageResource(R.drawable.mywork);
			IMG_settings.setImageResource(R.drawable.settings);

			break;
		case R.id.ll_infomgmt:

			TV_homepage.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_homepage.getPaint().setFakeBoldText(false);
			TV_infomgmt.setTextColor(getResources().getColor(R.color.bottom_text_selected));
			TV_infomgmt.getPaint().setFakeBoldText(true);
			TV_mywork.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_mywork.getPaint().setFakeBoldText(false);
			TV_settings.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_settings.getPaint().setFakeBoldText(false);

			IMG_homepage.setImageResource(R.drawable.homepage);
			IMG_infomgmt.setImageResource(R.drawable.infomgmt_select);
			IMG_mywork.setImageResource(R.drawable.mywork);
			IMG_settings.setImageResource(R.drawable.settings);
			break;
		case R.id.ll_mywork:

			TV_homepage.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_homepage.getPaint().setFakeBoldText(false);
			TV_infomgmt.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_infomgmt.getPaint().setFakeBoldText(false);
			TV_mywork.setTextColor(getResources().getColor(R.color.bottom_text_selected));
			TV_mywork.getPaint().setFakeBoldText(true);
			TV_settings.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_settings.getPaint().setFakeBoldText(false);

			IMG_homepage.setImageResource(R.drawable.homepage);
			IMG_infomgmt.setImageResource(R.drawable.infomgmt);
			IMG_mywork.setImageResource(R.drawable.mywork_select);
			IMG_settings.setImageResource(R.drawable.settings);
			break;
		case R.id.ll_settings:

			TV_homepage.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_homepage.getPaint().setFakeBoldText(false);
			TV_infomgmt.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_infomgmt.getPaint().setFakeBoldText(false);
			TV_mywork.setTextColor(getResources().getColor(R.color.bottom_text_nor));
			TV_mywork.getPaint().setFakeBoldText(false);
			TV_settings.setTextColor(getResources().getColor(R.color.bottom_text_selected));
			TV_settings.getPaint().setFakeBoldText(true);

			IMG_homepage.setImageResource(R.drawable.homepage);
			IMG_infomgmt.setImageResource(R.drawable.infomgmt);
			IMG_mywork.setImageResource(R.drawable.mywork);
			IMG_settings.setImageResource(R.drawable.settings_select);
			break;

		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		api.unregisterApp();
	}

	private boolean isExit;

	/**
	 * Back twice within 2000 ms exits. The first press sets isExit and schedules exitHandler to
	 * clear it; a second press in time sends the user home and ends the process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			//判断是否退出，若没点击返回按键，延期2秒后将其置为false
			if(isExit == false)
			{
				isExit = true;
				Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(0,2000);
			}
			//退出程序
			else
			{
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				System.exit(0);

			}
			// Back presses never reach super.onKeyDown; every other key does.
			return false;
		}	
		return super.onKeyDown(keyCode, event);
	}
	private DownloadManager manager;
	/**
	 * Queues the download with the system DownloadManager and returns at once;
	 * DownloadCompleteReceiver takes over when the download finishes.
	 */
	@JavascriptInterface
	public void downloadApk(String downUrl) {
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downUrl));  
		//设置允许使用的网络类型，这里是移动网络和wifi都可以  
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);  
		down.setShowRunningNotification(true);  //设置是否在通知栏显示下载的通知条目
		down.setVisibleInDownloadsUi(true);
		// The file name and subfolder under the public Downloads directory are fixed, so each
		// download goes to the same path.
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "xjds/xjds-countryside.apk");  
		manager.enqueue(down);

	}
	Handler exitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Fires 2000 ms after the first back press and clears the flag, so a later press
			// starts over.
			isExit = false;	
		}		
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the storage request made by the confirm button is handled here. A grant runs the
		// same background upload as the confirm branch, and its result returns to the UI thread as
		// message 2.
		if (requestCode == PERMISSION_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
				new Thread(new Runnable(){
					@Override
					public void run() {
						String result = UploadTools.uploadFile(APP_URL+PICTURE_UPLOAD_URL, picPath, progressImageView);
						progressImageView.setProgress(0);
						Log.d(TAG, ">>>>>>>>>>>Permission Granted by user: WRITE_EXTERNAL_STORAGE");
						Message message = new Message();
						message.what = 2;
						Bundle data = new Bundle();
						data.putString("result", result);
						message.setData(data);
						layoutHandler.sendMessage(message);
					}
				}).start();
			} else {
				// On denial the preview closes without uploading and nothing is sent to the page.
				Log.d(TAG, ">>>>>>>>>>>Permission Denied: WRITE_EXTERNAL_STORAGE");
				LL_webviewLayout.setVisibility(View.VISIBLE);
				LL_imageLayout.setVisibility(View.GONE);
			}
		}
	}
	
	//控制底栏显示，并在图片上传后回到网页
	static class MyHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a destroyed activity alive; messages
		 * arriving after it is collected are dropped.
		 */
		WeakReference <MainActivity> mActivity;  

		MyHandler(MainActivity activity) {  
			mActivity = new WeakReference <MainActivity>(activity);  
		}  
		@Override
		public void handleMessage(Message msg) {
			MainActivity theActivity = mActivity.get();  
			super.handleMessage(msg);
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 0: //隐藏底部导航栏
				theActivity.bottom_bar.setVisibility(View.GONE);
			break;
			case 1:
				theActivity.bottom_bar.setVisibility(View.VISIBLE);
				break;
			case 2: //回到网页并通知上传结果
				theActivity.LL_webviewLayout.setVisibility(View.VISIBLE);
				theActivity.LL_imageLayout.setVisibility(View.GONE);
				// Example: a result "ok" becomes javascript:javacallAfterImageUpload('ok').
				String result = msg.getData().getString("result");
				theActivity.mWebView.loadUrl("javascript:javacallAfterImageUpload("+"'"+ result +"'"+")");
				break;
			}
		}
	}
	
	/**
	 * Shows a two-item dialog. Only the camera choice uses param, which becomes the photo's
	 * file-name prefix.
	 */
	@JavascriptInterface
	public void takePicture(final String param) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SelectPictureDialog.Builder alertBuilder = new SelectPictureDialog.Builder(MainActivity.this);
				alertBuilder.setSelectPictureMenu(R.string.menu_select_pictures, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectPictureFromAlbum();
						dialog.dismiss();
					}
				});
				alertBuilder.setTakePictureMenu(R.string.menu_take_picture, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						takePictureByCamera(param);
						dialog.dismiss();
					}
				});
				alertBuilder.create().show();
			}
		});
	}

	private void selectPictureFromAlbum() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, ">>>>>>>>>>>selectPictureFromAlbum...");
				// Asks for one image from external media; the chosen URI returns as REQUEST_ALBUM.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
	}
	
	private void takePictureByCamera(final String param) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// pictureName is param plus ".jpg". The file actually created gets extra digits
				// from createTempFile, so picPath's name differs from it.
				pictureName = param + ".jpg";
				Log.d(TAG, ">>>>>>>>>>>takePictureByCamera:" + pictureName);
				File picDir;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断存储卡是否可用
					picDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
					try {
						// createTempFile throws IllegalArgumentException for a prefix shorter than
						// three characters. Example: param "ab" ends in the toast below.
						File picFile = File.createTempFile(param, ".jpg", picDir);
						picPath = picFile.getAbsolutePath();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Log.d(TAG, ">>>>>>>>>>>get picPath: " + picPath);
						// The camera writes the full image to this file, so onActivityResult reads
						// picPath instead of the returned intent. FileProvider throws
						// IllegalArgumentException for a file outside its configured paths, which
						// the catch below handles.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(MainActivity.this, picFile));
						startActivityForResult(intent, REQUEST_ORIGINAL);
					} catch (IOException | IllegalArgumentException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "未获取到图片存储路径", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "未获取到图片存储路径", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Cancel closes the preview without uploading; confirm uploads the file at picPath.
	 */
	View.OnClickListener onImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_cancel_button:
				LL_webviewLayout.setVisibility(View.VISIBLE);
				LL_imageLayout.setVisibility(View.GONE);
				break;
			case R.id.image_confirm_button: //这里上传图片
				// On Android 6.0 and later without storage permission, the upload waits for
				// onRequestPermissionsResult. Otherwise it starts right away on a new thread,
				// because the upload call blocks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M //判断是否Android 6.0以上系统
						&& ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //如果没有写入SDCard的许可权
					Log.d(TAG, ">>>>>>>>>>>requestPermissions: Manifest.permission.WRITE_EXTERNAL_STORAGE");
					//进行动态许可系统弹窗
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
				} else {
					new Thread(new Runnable(){
						@Override
						public void run() {
							String result = UploadTools.uploadFile(APP_URL + PICTURE_UPLOAD_URL, picPath, progressImageView);
							progressImageView.setProgress(0);
							Log.d(TAG, ">>>>>>>>>>>Permission Granted by default: WRITE_EXTERNAL_STORAGE");
							Message message = new Message();
							message.what = 2;
							Bundle data = new Bundle();
							data.putString("result", result);
							message.setData(data);
							layoutHandler.sendMessage(message);
						}
					}).start();
				}
				break;
			}
		}
	};
	
	/**
	 * Cancelled or failed results leave the layouts unchanged. A success switches to the preview
	 * before decoding, and an unreadable file switches back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, ">>>>>>>>>>>onActivityResult:requestCode[" + requestCode + "] resultCode[" + resultCode + "]");
		if (resultCode == Activity.RESULT_OK) {
			LL_webviewLayout.setVisibility(View.GONE);
			LL_imageLayout.setVisibility(View.VISIBLE);
			switch (requestCode) {
			case REQUEST_THUMBNAIL: //缩略图
				Log.d(TAG, ">>>>>>>>>>>REQUEST_THUMBNAIL");

				// This case reads a small bitmap from the "data" extra instead of a file path.
				bitmap = (Bitmap) data.getExtras().get("data");
				progressImageView.setImageBitmap(bitmap);

				break;
			case REQUEST_ALBUM:
			case REQUEST_ORIGINAL: //原图
				Log.d(TAG, ">>>>>>>>>>>requestCode: " + requestCode);
				// Camera results already have picPath from before the capture; only album results
				// resolve it here. Example: "/sdcard/DCIM/IMG_1.jpg" gives pictureName
				// "IMG_1.jpg".
				if (requestCode == REQUEST_ALBUM) {
					Uri uri = data.getData();
					picPath = Tools.getRealFilePath(this, uri);
					pictureName = picPath.substring(picPath.lastIndexOf("/") + 1);
				}
				Log.d(TAG, ">>>>>>>>>>>picPath: " + picPath);

				FileInputStream fis = null;
				try {
					// If the file cannot be opened, the preview is closed again and the web layout
					// returns.
					fis = new FileInputStream(picPath);
					Bitmap bitmap1 = BitmapFactory.decodeStream(fis);
					progressImageView.setImageBitmap(bitmap1);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					LL_webviewLayout.setVisibility(View.VISIBLE);
					LL_imageLayout.setVisibility(View.GONE);
				} finally {
					// The stream is closed on every path once it has been opened.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	}

    /**
     * 获取文件的Uri
     * @param context
     * @param file
     * @return
     */
	private static Uri getUriForFile(Context context, File file) {
		// Null arguments throw NullPointerException before any URI is built.
		Uri fileUri = null;
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断是否7.0及以上
			fileUri = FileProvider.getUriForFile(context.getApplicationContext(),
					context.getApplicationContext().getPackageName() + ".provider", file);
		} else {
			fileUri = Uri.fromFile(file);
		}
		Log.d(TAG, ">>>>>>>>>>>get file uri: " + fileUri.toString());
		return fileUri;
	}

	/**
	 * Returns true only when the archive at the given URI's path parses, names this app's package,
	 * and has a signature array equal element by element, in order, to the installed app's. Any
	 * null, empty or mismatched case returns false.
	 */
	private boolean isSignedLikeThisApp(String localUri) {
		if (localUri == null || localUri.length() == 0) {
			return false;
		}
		String path = Uri.parse(localUri).getPath();
		if (path == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Registered in onCreate for download-complete broadcasts; it launches the installer only for
	 * a signature-checked file.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //判断是否下载完成的广播
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				String downUri = "";
                // Looks up the finished download by its id. A missing id extra gives -1, which
                // matches no rows, so downUri stays "" and the signature check rejects it.
                Cursor c = manager.query(new DownloadManager.Query().setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)));
				if (c.getCount() > 0) {
					c.moveToLast();
					downUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				}
				c.close();
				if (!isSignedLikeThisApp(downUri)) {
					Log.d(TAG, ">>>>>>>>>>>downloaded package signature mismatch: " + downUri);
					return;
				}
                //自动安装
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The local file URI is turned into a path and then into a URI from getUriForFile.
                // The read-grant flag lets the installer open a content URI.
                i.setDataAndType(getUriForFile(MainActivity.this, new File(Uri.parse(downUri).getPath())), "application/vnd.android.package-archive");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            }
        }
    }
}
