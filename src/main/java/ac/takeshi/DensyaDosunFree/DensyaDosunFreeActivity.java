/*
 * Runs the title and menu screen: onCreate keeps the screen on, loads a banner ad and puts a
 * MySurfaceView into the layout. That view loads its bitmaps and sounds once. Its surface
 * callbacks start and stop a render thread, whose loop advances a time-driven title sequence,
 * plays one-shot sounds and draws each frame. Touches on the menu change fields that the loop
 * reads. When start is tapped, the loop releases the sounds and launches DensyaDosunActivity with
 * the chosen train and level. It rebuilds the sounds after a delay.
 */
package ac.takeshi.DensyaDosunFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

//========================================
// デンヤノソコマッデドスン!!　メイン
//========================================
public class DensyaDosunFreeActivity extends Activity {

	AdView adView;
	LinearLayout layout_ad;
	LinearLayout layout_surfaceview;
	MySurfaceView mysv;

	// ***** メインのOnCreate　********************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スクリーンON状態を維持
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_densya_dosun_free);

		// AdMob SDKの初期化
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// 広告の表示
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// サーフェイスビューの生成
		layout_surfaceview = findViewById(R.id.surfaceview_game);
		mysv = new MySurfaceView(this);
		layout_surfaceview.addView(mysv);
	}

	// ***************************************************
	// *　サーフェイスビュー内部クラス　　　　　　　　　　　　　　　　　　*
	// ***************************************************
	class MySurfaceView extends SurfaceView implements
			SurfaceHolder.Callback, Runnable {

		private SoundPool soundPool;
		private int soundTitleDensya;
		private int soundTitleDosun;
		private int soundTitleEffect;
		private int soundSelectBgm;
		private int soundSelectTrain;
		/**
		 * Zero means not yet started. run sets it on its first pass and never resets it, so the
		 * title sequence plays only once per view; after the surface is recreated, elapsed time is
		 * already past 6000 ms and the menu shows at once.
		 */
		private long mStartTime;
		private long mElapsedTime;
		/**
		 * Time the game was launched; the sound pool is only rebuilt once 2000 ms have passed
		 * since then.
		 */
		private long mEndingTime;
		/**
		 * Time the sound pool was last rebuilt; the menu music waits 2000 ms after it. It starts
		 * at 0, so the first music is not held back.
		 */
		private long mResumeTime;
		private long mCurrentTime;
		private float TitleDensyaX;
		private float TitleDosunX;

		private int displayWidth;
		private int displayHeight;
		private int displayCenterX;
		private int displayCenterY;

		/**
		 * Stage from 0 to 3, set by run from elapsed time: 0 and 1 slide in the title images, 2
		 * holds them, 3 shows the menu and enables touches.
		 */
		private int menuState;
		private boolean gameStart;
		/**
		 * Set true by the left difficulty button, which makes the easy bitmap draw in black; sent
		 * to the game as the extra "gamelevel".
		 */
		private boolean gameLevel;
		/**
		 * Train index 0 to 3, matching the four hit boxes and bitmaps; sent to the game as the
		 * extra "train".
		 */
		private int selectedTrain;
		/**
		 * When true, the second train can't be chosen; tapping it sets otherTrainPushed instead,
		 * which shows the buy bitmap.
		 */
		private boolean gameMuryo;
		private boolean otherTrainPushed;

		private boolean densyaVoiceFlag;
		private boolean dosunVoiceFlag;
		private boolean titleEffectFlag;
		private boolean selectBgmFlag;
		/**
		 * Set whenever the sound pool is released; run then rebuilds the pool and clears this
		 * flag.
		 */
		private boolean bgmResumeFlag;

		/**
		 * Written by surface callbacks on the UI thread and read by the render loop, hence
		 * volatile.
		 */
		volatile boolean isAttached;
		Thread thread;

		Bitmap bitmapTitleDensya, bitmapTitleDosun;
		Bitmap bitmapMenuStart, bitmapMenuHardBlack, bitmapMenuHardGlay, bitmapMenuEasyBlack, bitmapMenuEasyGlay;
		Bitmap bitmapShinkansenLeft, bitmapShinkansenDark, bitmapKikansya, bitmapKikansyaDark, bitmapLinerLeft, bitmapLinerDark;
		Bitmap bitmapDensyaDark, bitmapDensya, bitmapBuyFullVersion;

		public MySurfaceView(Context context) {

			super(context);

			// フラグ、タイムの初期化
			densyaVoiceFlag = false;
			dosunVoiceFlag = false;
			titleEffectFlag = false;
			selectBgmFlag = false;
			bgmResumeFlag = false;
			menuState = 0;
			gameLevel = false;
			selectedTrain = 0;
			gameMuryo = false;
			otherTrainPushed = false;
			gameStart = false;
			mStartTime = 0;
			mElapsedTime = 0;
			mEndingTime = 0;
			mResumeTime = 0;

			Resources r = context.getResources();

			// ビットマップ画像の読み込み
			bitmapTitleDensya = BitmapFactory.decodeResource(r, R.drawable.title_densya);
			bitmapTitleDosun = BitmapFactory.decodeResource(r, R.drawable.title_dosun);
			bitmapMenuStart = BitmapFactory.decodeResource(r, R.drawable.menu_start);
			bitmapMenuHardBlack = BitmapFactory.decodeResource(r, R.drawable.menu_hard_black);
			bitmapMenuHardGlay = BitmapFactory.decodeResource(r, R.drawable.menu_hard_glay);
			bitmapMenuEasyBlack = BitmapFactory.decodeResource(r, R.drawable.menu_easy_black);
			bitmapMenuEasyGlay = BitmapFactory.decodeResource(r, R.drawable.menu_easy_glay);
			bitmapShinkansenLeft = BitmapFactory.decodeResource(r, R.drawable.shinkansen_left);
			bitmapShinkansenDark = BitmapFactory.decodeResource(r, R.drawable.shinkansen_dark);
			bitmapKikansya = BitmapFactory.decodeResource(r, R.drawable.kikansya);
			bitmapKikansyaDark = BitmapFactory.decodeResource(r, R.drawable.kikansya_dark);
			bitmapLinerLeft = BitmapFactory.decodeResource(r, R.drawable.liner_l);
			bitmapLinerDark = BitmapFactory.decodeResource(r, R.drawable.liner_l_dark);
			bitmapDensyaDark = BitmapFactory.decodeResource(r, R.drawable.densya_dark);
			bitmapDensya = BitmapFactory.decodeResource(r, R.drawable.densya);
			bitmapBuyFullVersion = BitmapFactory.decodeResource(r, R.drawable.buyfullversion);

			// サウンドの生成とロード
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			soundTitleDensya = soundPool.load(context, R.raw.densya_voice, 1);
			soundTitleDosun = soundPool.load(context, R.raw.dosun_voice, 1);
			soundTitleEffect = soundPool.load(context, R.raw.openingb, 1);
			soundSelectBgm = soundPool.load(context, R.raw.select, 1);
			soundSelectTrain = soundPool.load(context, R.raw.gatangoton, 1);

			// コールバックの追加
			getHolder().addCallback(this);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// ディスプレイの大きさ・中心座標の計算
			displayWidth = width;
			displayHeight = height;
			// Centre values feed both hit tests and drawing. They stay 0 until the first
			// surfaceChanged.
			displayCenterX = displayWidth / 2;
			displayCenterY = displayHeight / 2;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Activity生成時の処理
			isAttached = true;
			// A new Thread is made each time the surface is created, because a finished Thread
			// cannot be started again.
			thread = new Thread(this);
			thread.start();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float eventX = event.getX();
			float eventY = event.getY();

			// Only a finger-down event on the menu (menuState 3) acts. The regions are tested in
			// order and the first match wins. Every event is consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN && menuState == 3) {
				// スタートボタン
				if (eventX > displayCenterX - 100
						&& eventX < displayCenterX + 100
						&& eventY > displayCenterY + 75
						&& eventY < displayCenterY + 175) {
					gameStart = true;
					return true;
				}

				// 難易度ボタン
				if (eventX > displayCenterX - 200 && eventX < displayCenterX
						&& eventY > displayCenterY - 25
						&& eventY < displayCenterY + 25) {
					gameLevel = true;
					return true;
				}
				if (eventX > displayCenterX + 50 && eventX < displayCenterX + 250
						&& eventY > displayCenterY - 25
						&& eventY < displayCenterY + 25) {
					gameLevel = false;
					return true;
				}

				// 列車選択ボタン
				if (eventX > (displayCenterX - 384) && eventX < (displayCenterX - 128)
						&& eventY > (displayCenterY - 200)
						&& eventY < (displayCenterY - 200 + 146)) {
					if (selectedTrain != 0) {
						soundPool.play(soundSelectTrain, 1f, 1f, 1, 0, 1f);
					}
					selectedTrain = 0;
					return true;
				}
				if (eventX > (displayCenterX - 128) && eventX < (displayCenterX + 128)
						&& eventY > (displayCenterY - 200)
						&& eventY < (displayCenterY - 200 + 146)) {
					// In this mode the tap records that a locked train was pressed rather than
					// selecting it.
					if (!gameMuryo) {
						if (selectedTrain != 1) {
							soundPool.play(soundSelectTrain, 1f, 1f, 1, 0, 1f);
						}
						selectedTrain = 1;
					} else {
						otherTrainPushed = true;
					}
					return true;
				}
				if (eventX > (displayCenterX + 128) && eventX < (displayCenterX + 384)
						&& eventY > (displayCenterY - 200)
						&& eventY < (displayCenterY - 200 + 146)) {
					if (selectedTrain != 2) {
						soundPool.play(soundSelectTrain, 1f, 1f, 1, 0, 1f);
					}
					selectedTrain = 2;
					return true;
				}
				// This box spans from +128 to +640 and overlaps the previous one, which is tested
				// first. With centre 540, a tap at x = 700 selects train 2, so train 3 is only
				// reached from x > 924.
				if (eventX > (displayCenterX + 128) && eventX < (displayCenterX + 384 + 256)
						&& eventY > (displayCenterY - 200)
						&& eventY < (displayCenterY - 200 + 146)) {
					if (selectedTrain != 3) {
						soundPool.play(soundSelectTrain, 1f, 1f, 1, 0, 1f);
					}
					selectedTrain = 3;
					return true;
				}
			}
			return true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Activity終了時の処理
			soundPool.release();
			// Clearing isAttached ends the run loop. The loop below then blocks until that thread
			// has exited, so no frame is locked after the surface is gone. bgmResumeFlag then has
			// the sounds rebuilt when the surface comes back.
			isAttached = false;
			while (thread.isAlive()) {
			}
			bgmResumeFlag = true;
		}

		@Override
		public void run() {
			// スレッドの開始

			while (isAttached) {

				// タイムの設定
				if (mStartTime == 0) {
					mStartTime = System.currentTimeMillis();
				}
				mCurrentTime = System.currentTimeMillis();
				mElapsedTime = mCurrentTime - mStartTime;

				// 起動フラグの管理
				if (mElapsedTime < 2000) {
					menuState = 0;
				} else if (mElapsedTime < 4000) {
					menuState = 1;
				} else if (mElapsedTime < 6000) {
					menuState = 2;
				} else {
					menuState = 3;
				}

				// Each title sound has a flag, so it plays once even though the loop passes this
				// point many times.
				if ((mElapsedTime >= 500)
						&& (densyaVoiceFlag == false)) {
					soundPool.play(soundTitleDensya, 1f, 1f, 0, 0, 1f);
					densyaVoiceFlag = true;
				}

				if ((mElapsedTime >= 2500)
						&& (dosunVoiceFlag == false)) {
					soundPool.play(soundTitleDosun, 1f, 1f, 0, 0, 1f);
					dosunVoiceFlag = true;
				}

				if ((mElapsedTime >= 4000)
						&& (titleEffectFlag == false)) {
					soundPool.play(soundTitleEffect, 1f, 1f, 0, 0, 1f);
					titleEffectFlag = true;
				}

				// ゲームから戻ったとき、BGMの終了から2秒後にサウンドを再生成する。

				if (bgmResumeFlag && (mCurrentTime - mEndingTime > 2000)){
					// The pool was released when the game started or the surface was destroyed, so it
					// has to be rebuilt before anything plays again. Only the menu sounds are
					// reloaded, because the title sounds play only once and their flags stay true.
					soundPool =  new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
					soundSelectBgm = soundPool.load(getContext(), R.raw.select, 1);
					soundSelectTrain = soundPool.load(getContext(), R.raw.gatangoton, 1);

					bgmResumeFlag = false;
					selectBgmFlag = false;
					mResumeTime = mCurrentTime;
				}

				// Loop count -1 makes the music repeat until the pool is released. After a return
				// from the game, the pool is rebuilt 2000 ms after launch and the music starts
				// about 2000 ms after that.
				if (menuState == 3
						&& selectBgmFlag == false
						&& (mCurrentTime - mResumeTime > 2000)
				   ) {
					soundPool.play(soundSelectBgm, 1f, 1f, 0, -1, 1f);
					selectBgmFlag = true;
				}

				// タイトルアニメの計算
				if (menuState == 0) {
					// The image slides from x = -256 to displayCenterX - 128 over the first 2000
					// ms. With width 1080 (centre 540), at 1000 ms: -256 + 668 * 1000 / 2000 = 78.
					TitleDensyaX = -256 + ((displayCenterX + 128f) * mElapsedTime)
							/ 2000f;
				}
				if (menuState == 1) {
					// The image slides from the right edge to the centre between 2000 and 4000 ms.
					// With width 1080, at 3000 ms: 1080 - 540 * 1000 / 2000 = 810. In stage 2
					// neither position is updated, so both images hold still.
					TitleDosunX = displayWidth
							- (displayCenterX * (mElapsedTime - 2000f)) / 2000f;
				}
				// ゲームが始まったとき
				if (gameStart) {
					// The pool is released before the game starts, and bgmResumeFlag ensures it is
					// rebuilt. mEndingTime delays that rebuild by 2000 ms.
					mEndingTime = mCurrentTime;
					gameStart = false;
					bgmResumeFlag = true;
					soundPool.release();
					Intent intent = new Intent(getContext(),
							DensyaDosunActivity.class);
					intent.putExtra("train", selectedTrain);
					intent.putExtra("gamelevel", gameLevel);
					getContext().startActivity(intent);
				}

				// 描画処理
				if (!gameStart) {
					doDraw(getHolder());
				}

			}
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}

		private void doDraw(SurfaceHolder holder) {
			// lockCanvas returns null while the surface is unavailable; that frame is then skipped
			// and nothing is posted.
			Canvas canvas = holder.lockCanvas();

			if (canvas != null) {

				// 白背景で塗りつぶし
				canvas.drawColor(Color.WHITE);

				// デンヤノ　表示
				if ((menuState == 0) || (menuState == 1) || (menuState == 2)) {
					canvas.drawBitmap(bitmapTitleDensya, TitleDensyaX,
							(displayHeight / 4 - 100), null);
				}

				// ドスン!!　表示
				if ((menuState == 1) || (menuState == 2)) {
					canvas.drawBitmap(bitmapTitleDosun, TitleDosunX,
							(displayHeight / 4 + 100), null);
				}

				// Each button pair is drawn in a highlighted or darker form depending on gameLevel
				// and selectedTrain, so the drawing always reflects the last touch.
				if (menuState == 3) {

					// スタートボタン
					canvas.drawBitmap(bitmapMenuStart, displayCenterX - 100,
							displayCenterY + 100, null);

					// 難易度ボタン
					if (gameLevel == true) {
						canvas.drawBitmap(bitmapMenuEasyBlack,
								displayCenterX - 200, displayCenterY - 25, null);
					} else {
						canvas.drawBitmap(bitmapMenuEasyGlay,
								displayCenterX - 200, displayCenterY - 25, null);
					}
					if (gameLevel == true) {
						canvas.drawBitmap(bitmapMenuHardGlay, displayCenterX + 50,
								displayCenterY - 25, null);
					} else {
						canvas.drawBitmap(bitmapMenuHardBlack, displayCenterX + 50,
								displayCenterY - 25, null);
					}


					// 電車選択ボタン
					if (selectedTrain == 0) {
						canvas.drawBitmap(bitmapDensya, displayCenterX - 450,
								displayCenterY - 200, null);
					} else {
						canvas.drawBitmap(bitmapDensyaDark, displayCenterX - 450,
								displayCenterY - 200, null);
					}
					if (selectedTrain == 1) {
						canvas.drawBitmap(bitmapShinkansenLeft, displayCenterX - 150,
								displayCenterY - 200, null);
					} else {
						canvas.drawBitmap(bitmapShinkansenDark, displayCenterX - 150,
								displayCenterY - 200, null);
					}
					if (selectedTrain == 2) {
						canvas.drawBitmap(bitmapKikansya, displayCenterX + 150,
								displayCenterY - 200, null);
					} else {
						canvas.drawBitmap(bitmapKikansyaDark, displayCenterX + 150,
								displayCenterY - 200, null);
					}
					if (selectedTrain == 3) {
						canvas.drawBitmap(bitmapLinerLeft, displayCenterX + 450,
								displayCenterY - 200, null);
					} else {
						canvas.drawBitmap(bitmapLinerDark, displayCenterX + 450,
								displayCenterY - 200, null);
					}

					// 購入ボタン
					if (gameMuryo && otherTrainPushed) {
						canvas.drawBitmap(bitmapBuyFullVersion,
								displayCenterX - 150, displayCenterY - 275, null);
					}
				}
				// キャンバスの内容を画面に反映
				holder.unlockCanvasAndPost(canvas);

			}
		}

	}

}
