/*
 * Lets the user pick background music from three tabbed lists, preview it with one shared
 * MediaPlayer and hand the chosen track, with a start and end time, to the host activity. The
 * package-private methods playTrack, selectMusic, setPlayRange and addToRecent drive playback. The
 * fragment keeps the player, the trim range and the flags hasError, playbackEnded and pageChanged,
 * and tells the visible page whether music is playing. A Handler polls the position every 500 ms
 * and pauses at endTime. The player is created in setupViews and released in onDestroy, so every
 * method that touches it needs setupViews to have run first.
 */
package com.media.soltara.slideshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bsoft.core.AdBannerHelper;
import com.google.android.material.tabs.TabLayout;
import com.media.soltara.slideshow.MyApplication;
import com.videoeffect.slideshow.videomaker.love.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import app.media.FileUtil;
import app.media.Logger;
import app.media.MediaUtils;
import app.media.MusicItem;
import app.media.MusicLister;

public class MusicSelectFragment extends BackAwareFragment implements View.OnClickListener {
	private static final String tag = MusicSelectFragment.class.getSimpleName();
	/**
	 * Matched in onActivityResult to recognise the import picker's result.
	 */
	private static final int requestCodePickMusic = 1232;
	private SearchView searchView;
	private ViewPager viewPager;
	private MusicPagerAdapter pagerAdapter;
	/**
	 * Track length as returned by MediaUtils and set by resetTimes; the import path uses a local
	 * of the same name instead.
	 */
	private int duration;
	/**
	 * startTime and endTime form the trim range in milliseconds, compared against MediaPlayer
	 * positions; equal values mean an empty range, which playback and selection refuse.
	 */
	private int startTime;
	private int endTime;
	private MediaPlayer mediaPlayer;
	private Handler handler = new Handler();
	/**
	 * Polls every 500 ms; once the position reaches endTime it pauses and sets playbackEnded so
	 * the next playMusic seeks back to startTime. For example, with a range of 10000 to 40000, a
	 * poll at 40200 pauses the music, while a poll at 39800 reschedules itself.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.getCurrentPosition() >= endTime) {
				pauseMusic();
				playbackEnded = true;
				handler.removeCallbacks(this);
			} else {
				handler.postDelayed(this, 500);
			}
		}
	};
	private boolean playbackEnded = false;
	/**
	 * Set when prepare throws or the error listener fires; cleared only by a successful playTrack.
	 * It blocks playMusic and addToRecent.
	 */
	private boolean hasError = false;
	/**
	 * Set on a page switch so the next selectMusic loads the chosen track instead of toggling the
	 * one already loaded.
	 */
	private boolean pageChanged = false;
	/**
	 * Index of the last selected page, used to find the page being left when the tab changes.
	 */
	private int currentPage = 0;

	private void searchMusic(String query) {
		// Pauses before filtering, because the playing row may vanish from the filtered list; does
		// nothing more if the page is not created yet.
		MusicListFragment listFragment = getPageFragment(viewPager.getCurrentItem());
		pauseIfPlaying();
		if (listFragment == null) return;
		listFragment.setSearchText(query);
		listFragment.onPlayingIndex();
	}

	private void pauseMusic() {
		mediaPlayer.pause();
		if (getCurrentFragment(currentPage) != null) {
			getCurrentFragment(currentPage).setPlaying(false);
		}
	}

	private MusicListFragment getPageFragment(int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<view id>:<position>", so this
		// finds a page only after the adapter has created it, and otherwise returns null.
		String name  = "android:switcher:" + R.id.view_pager + ":" + (position);
		Fragment fragment = getChildFragmentManager().findFragmentByTag(name);
		if (fragment instanceof MusicListFragment)
			return (MusicListFragment) fragment;
		return null;
	}

	private MusicListFragment getCurrentFragment(int position){
		// Resolves the page the pager currently shows, through getPageFragment.
		return getPageFragment(viewPager.getCurrentItem());
	}

	/**
	 * Sets the range to the whole track. In playTrack this runs after the fields are assigned, so
	 * the range passed in is replaced by 0 to the track's duration.
	 */
	private void resetTimes(String path) {
		duration = MediaUtils.getVideoDuration(path);
		startTime = 0;
		endTime = duration;
	}

	/**
	 * Resumes the loaded track. After the poller has paused at endTime and removed itself, it
	 * seeks to startTime and reposts the poller. A plain pause leaves the poller posted, so start
	 * alone is enough there.
	 */
	private void playMusic() {
		if (hasError) {
			Toast.makeText(requireContext(), R.string.msg_cannot_play_music, Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty range would end at once, so the user gets a message instead.
		if (endTime - startTime == 0) {
			Toast.makeText(requireContext(), R.string.msg_music_duration_equal_0, Toast.LENGTH_SHORT).show();
			return;
		}
		if (playbackEnded) {
			mediaPlayer.seekTo(startTime);
			playbackEnded = false;
			mediaPlayer.start();
			handler.postDelayed(progressRunnable, 500);
		} else {
			mediaPlayer.start();
		}
		if (getCurrentFragment(currentPage) != null) {
			getCurrentFragment(currentPage).setPlaying(true);
		}
	}

	public static MusicSelectFragment newInstance() {
		return new MusicSelectFragment();
	}


	@Override
	protected void handleBackPress() {
		searchView.clearFocus();
		super.handleBackPress();
	}

	boolean isPlayingMusic() {
		// Null check because the player only exists after setupViews.
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}


	void clearSearchFocus() {
		searchView.clearFocus();
	}

	public void pauseIfPlaying() {
		if (mediaPlayer == null) return;
		if (mediaPlayer.isPlaying()) {
			pauseMusic();
		}
	}

	//import from storage
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Other request codes and cancelled picks are ignored.
		if (requestCode == requestCodePickMusic && resultCode == Activity.RESULT_OK) {
			if (resultData == null || resultData.getData() == null || resultData.getData().getPath() == null) {
				Toast.makeText(requireContext(), getString(R.string.msg_not_support_this_file), Toast.LENGTH_SHORT).show();
			} else {
				String selectedPath = null;
				try {
					String path = resultData.getData().getPath();
					// Uses the path from FileUtil.stripRootPrefix when it is non-empty; otherwise
					// FileUtil.getFilePathOrCopy resolves the content URI.
					if (!FileUtil.stripRootPrefix(path).equals("")) {
						selectedPath = FileUtil.stripRootPrefix(path);
					} else {
						selectedPath = FileUtil.getFilePathOrCopy(requireContext(), resultData.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Null paths and these containers or codecs are rejected with the same message
					// as an unreadable file.
					if (selectedPath == null || selectedPath.endsWith(".ac3") || selectedPath.endsWith(".amr") || selectedPath.endsWith(".ape") || selectedPath.endsWith(".mp4") || selectedPath.endsWith(".avi") || selectedPath.endsWith(".flv") || selectedPath.endsWith(".3gp") || selectedPath.endsWith(".mkv")) {
						Toast.makeText(requireContext(), getString(R.string.msg_not_support_this_file), Toast.LENGTH_SHORT).show();
					} else {
						String title;
						int duration;
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						try {
							retriever.setDataSource(selectedPath);
							title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
							if (TextUtils.isEmpty(title)) {
								// With no title tag, the file name is used, e.g.
								// "/sdcard/Music/song.mp3" gives "song.mp3".
								title = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
							}
							// A missing duration tag makes Integer.valueOf throw, which leads to
							// the fallback below.
							duration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
						} catch (Exception e) {
							e.printStackTrace();
							retriever.release();
							// The fallback also drops the extension, e.g. "song". A name with no
							// dot makes substring throw, and the outer catch shows the
							// unsupported-file message.
							title = selectedPath.substring(selectedPath.lastIndexOf("/") + 1, selectedPath.lastIndexOf("."));
							duration = 0;
						}
						// -1 as the id marks an item built from a file rather than from a listed
						// one.
						MusicItem musicItem = new MusicItem(-1L, title, selectedPath, duration);
						startTime = 0;
						endTime = duration;
						// It goes first in My music, chosen and playing, to be trimmed and used
						// like the others.
						viewPager.setCurrentItem(MusicPagerAdapter.tabMyMusic);
						// If the My music page is not created yet, the track is played directly
						// without being added to a list.
						MusicListFragment listFragment = getPageFragment(MusicPagerAdapter.tabMyMusic);
						if (listFragment != null) listFragment.addTrack(musicItem);
						else playTrack(musicItem, startTime, endTime);
					}
				} catch (Exception e) {
					Toast.makeText(requireContext(), getString(R.string.msg_not_support_this_file), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any click on a view using this listener pauses playback.
		if (mediaPlayer.isPlaying()) {
			pauseMusic();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the app's music folder if missing, plus a ".nomedia" file so the media scanner
		// skips it. A failure to create the file is only logged.
		String musicDir = MediaUtils.getMusicDirPath();
		File file = new File(musicDir);
		if (!file.exists()) file.mkdirs();
		file = new File(musicDir, ".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_music, container, false);
	}

	@Override
	public void onDestroy() {
		// Removes the poller first so it cannot query the player after release.
		handler.removeCallbacks(progressRunnable);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		searchView.clearFocus();
	}

	@Override
	public void onStop() {
		// Leaving the screen always pauses, so music does not keep playing in the background.
		pauseMusic();
		super.onStop();
	}

	/**
	 * Pauses and seeks to the new left edge, so the next playMusic starts there. An empty range is
	 * still stored, but the user is warned.
	 */
	void setPlayRange(int duration, int timeLeft, int timeRight) {
		if (mediaPlayer.isPlaying()) {
			pauseMusic();
		}
		startTime = timeLeft;
		endTime = timeRight;
		Logger.d(tag, " PROGRESS CHANGE: startTime: " + startTime + " endTime: " + endTime);
		mediaPlayer.seekTo(timeLeft);
		if (endTime - startTime == 0) {
			Toast.makeText(requireContext(), R.string.msg_music_duration_equal_0, Toast.LENGTH_SHORT).show();
		}
	}

	void selectMusic(MusicItem musicItem, int startTime, int endTime) {
		// The first selection after a tab switch starts the given track from its start; later
		// selections toggle play and pause of the loaded track.
		if (pageChanged){
			Logger.d(tag, "xxx select music : true pageChanged");
			pageChanged = false;
			if (endTime - startTime == 0) {
				Toast.makeText(requireContext(), R.string.msg_music_duration_equal_0, Toast.LENGTH_SHORT).show();
				return;
			}
			playTrack(musicItem, startTime, endTime);
			return;
		}
		if (mediaPlayer.isPlaying()) {
			Logger.d(tag, "xxx select music : true");
			pauseMusic();
		} else {
			Logger.d(tag, "xxx select music : false");
			playMusic();
		}
	}

	@Override
	protected void setupViews(View rootView) {
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back_dark);
		toolbar.setNavigationOnClickListener(v -> handleBackPress());
		toolbar.inflateMenu(R.menu.menu_select_music);
		// Import: the system's picker for an audio file, which comes back in onActivityResult.
		toolbar.setOnMenuItemClickListener(item -> {
			if (item.getItemId() != R.id.action_import) return false;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, requestCodePickMusic);
			return true;
		});
		// The search widget is the action view of the search menu item; its inner views are
		// restyled through the appcompat ids.
		searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
		EditText searchText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
		searchText.setTextColor(getResources().getColor(R.color.black));
		searchText.setHintTextColor(Color.GRAY);
		ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
		searchButton.setImageResource(R.drawable.ic_search);
		ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
		closeButton.setImageResource(R.drawable.ic_close_black_24dp);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				//Here u can get the value "query" which is entered in the search box.
				searchMusic(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				searchMusic(newText);
				return true;
			}
		});
		// Lets the expanded search field take the toolbar's full width.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		// Focusing the search box pauses playback.
		searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
				if(hasFocus){
					Logger.d("xxx onFocus: " + hasFocus);
					pauseIfPlaying();
				}
			}
		);

		// The banner loads only when ads are enabled for the app.
		if (MyApplication.adsEnabled) {
			AdBannerHelper.with(requireActivity(), rootView.findViewById(R.id.layout_ad_banner))
					.setAdUnitId(getString(R.string.ad_banner_id))
					.load();
		}


		//Media tabs
		TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
		viewPager = rootView.findViewById(R.id.view_pager);
		pagerAdapter = new MusicPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Makes the next selectMusic load a fresh track instead of toggling the previous
				// page's one.
				pageChanged = true;
				searchView.clearFocus();
				searchView.onActionViewCollapsed();

				// reset the list of the page being left and stop its playback
				MusicListFragment listFragment = getPageFragment(currentPage);
				if (listFragment != null) {
					listFragment.setSearchText("");
					listFragment.onPlayingIndex();
					listFragment.setPlaying(false);
					pauseMusic();
				}
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabLayout.setupWithViewPager(viewPager);
		// Three pages fit inside the limit, so all stay alive once created and getPageFragment
		// keeps finding them.
		viewPager.setOffscreenPageLimit(3);
		// Opens on the Online tab when no recent tracks are saved.
		if (MusicLister.isRecentEmpty(requireContext())) {
			viewPager.setCurrentItem(MusicPagerAdapter.tabOnline);
		}

		mediaPlayer = new MediaPlayer();
		// At the natural end of the track, the visible page is told through onPlayComplete.
		mediaPlayer.setOnCompletionListener(mp -> {
			if (getCurrentFragment(currentPage) != null) {
				getCurrentFragment(currentPage).onPlayComplete();
			}
		});
	}

	void playTrack(MusicItem musicItem, int startTime, int endTime) {

		// Items without a path are ignored, and the current state stays as it was.
		if (TextUtils.isEmpty(musicItem.path)) return;

		pageChanged = false;
		this.startTime = startTime;
		this.endTime = endTime;
		searchView.clearFocus();
		// Drops any pending poll before restarting, so only one poller runs.
		handler.removeCallbacks(progressRunnable);
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			if (getCurrentFragment(currentPage) != null) {
				getCurrentFragment(currentPage).setPlaying(false);
			}
		}
		resetTimes(musicItem.path);
		try {
			mediaPlayer.reset();

			mediaPlayer.setDataSource(musicItem.path);
			// prepare is synchronous here, so a bad file throws IOException straight into the
			// catch below.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.seekTo(startTime);
			// Returning false makes MediaPlayer also call the completion listener after an error.
			mediaPlayer.setOnErrorListener((mediaPlayer, i, i1) -> {
				hasError = true;
				Toast.makeText(requireContext(), R.string.msg_cannot_play_music, Toast.LENGTH_SHORT).show();
				return false;
			});
			hasError = false;
			if (getCurrentFragment(currentPage) != null) {
				getCurrentFragment(currentPage).setPlaying(true);
			}
			// Starts the poll that stops playback at endTime.
			handler.postDelayed(progressRunnable, 500);

		} catch (IOException e) {
			if (getCurrentFragment(currentPage) != null) {
				getCurrentFragment(currentPage).onPlayError();
			}
			hasError = true;
			Toast.makeText(requireContext(), R.string.msg_cannot_play_music, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	void addToRecent(int startTime, int endTime, MusicItem item){
		// A track that failed to play cannot be chosen.
		if(hasError) {
			Toast.makeText(requireContext(), R.string.msg_music_error, Toast.LENGTH_SHORT).show();
			return;
		}
		int totalTime = endTime - startTime;
		Logger.d(tag, "music startTime: " + startTime + " endTime: " + endTime + " totalTime: " + totalTime);
		// Rejects empty or reversed ranges, e.g. 5000 to 5000 gives 0.
		if (totalTime <= 0) {
			Toast.makeText(requireContext(), R.string.msg_music_duration_equal_0, Toast.LENGTH_SHORT).show();
			return;
		}

		((MusicSelectListener) requireActivity()).onMusicSelected(item, startTime, endTime);
		MusicListFragment listFragment = getPageFragment(MusicPagerAdapter.tabRecent);
		if (listFragment != null) {
			List<MusicItem> list = listFragment.getMusicList();
			// Removes the entry with the same path and then puts the item at the front, so the
			// saved recent list is newest first with no duplicate paths.
			for (MusicItem entry : list) {
				if (entry.path.equals(item.path)) {
					list.remove(entry);
					break;
				}
			}
			list.add(0, item);
				Logger.d("xxx sdu: " , " duration: " + item.duration );
				MusicLister.saveRecent(requireContext(), list);
		}
		// Closes the screen once the choice has been delivered.
		handleBackPress();
	}

	public interface MusicSelectListener {
		void onMusicSelected(MusicItem musicItem, long startTime, long endTime);
	}

	/**
	 * Serves three fixed tabs at positions 0 to 2. FragmentPagerAdapter calls getItem only when no
	 * page with the matching tag exists, so each new instance is recorded in the fragments map as
	 * it is created.
	 */
	private class MusicPagerAdapter extends FragmentPagerAdapter {
		final static int tabOnline = 0;
		final static int tabMyMusic = 1;
		final static int tabRecent = 2;
		final static int tabCount = 3;

		private HashMap<Integer, MusicListFragment> fragments = new HashMap<>();

		public MusicListFragment getFragment(int pos){
			return fragments.get(pos);
		}

		MusicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case tabOnline:
					return getString(R.string.online);
				case tabMyMusic:
					return getString(R.string.my_music);
				case tabRecent:
					return getString(R.string.recent);
			}
			return null;
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case tabOnline: {
					MusicListFragment fragment = MusicListFragment.newInstance(MusicListFragment.TYPE_DEFAULT);
					fragments.put(tabOnline, fragment);
					return fragment;
				}
				case tabMyMusic: {
					MusicListFragment fragment = MusicListFragment.newInstance(MusicListFragment.TYPE_MY_MUSIC);
					fragments.put(tabMyMusic, fragment);
					return fragment;
				}
				case tabRecent: {
					MusicListFragment fragment = MusicListFragment.newInstance(MusicListFragment.TYPE_RECENT);
					fragments.put(tabMyMusic, fragment);
					return fragment;
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return tabCount;
		}
	}

}
