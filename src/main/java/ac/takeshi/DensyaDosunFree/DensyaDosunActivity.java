package ac.takeshi.DensyaDosunFree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

//========================================
// Game screen: shows the train and the level chosen in the menu
//========================================
public class DensyaDosunActivity extends Activity {

	// The menu's image for each selected train, indexed by the "train" extra (0-3).
	private static final int[] TRAIN_IMAGES = { R.drawable.densya,
			R.drawable.shinkansen_left, R.drawable.kikansya, R.drawable.liner_l };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_densya_dosun);

		Intent intent = getIntent();
		int train = intent.getIntExtra("train", 0);
		boolean gameLevel = intent.getBooleanExtra("gamelevel", false);

		((ImageView) findViewById(R.id.train)).setImageResource(TRAIN_IMAGES[train]);
		((ImageView) findViewById(R.id.level)).setImageResource(
				gameLevel ? R.drawable.menu_easy_black : R.drawable.menu_hard_black);
	}
}
