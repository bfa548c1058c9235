/*
 * Builds a four-column grid of emoji images and, on a tap, writes the matching emoji text into the
 * EditText given through setEditTextHolder. The count comes from EMOJI_RES and the text from
 * EMOJI_CODES at the same position, so both arrays must keep the same length and order. Taps
 * before an EditText is set are ignored.
 */
package com.priledor.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.util.Utils;

/**
 * 表情面板：点一个表情插入到输入框光标处
 */
public class EmojiFragment extends Fragment {
	private EditText mEditText;

	public void setEditTextHolder(EditText editText) {
		mEditText = editText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each cell is 48dp tall, with a quarter of that (12dp) as padding on every side.
		final int size = Utils.dipToPixels(getActivity(), 48);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return EmojiUtils.EMOJI_RES.length;
			}

			@Override
			public Object getItem(int position) {
				return EmojiUtils.EMOJI_CODES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = convertView == null ? new ImageView(getActivity()) : (ImageView) convertView;
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				view.setPadding(size / 4, size / 4, size / 4, size / 4);
				view.setImageResource(EmojiUtils.EMOJI_RES[position]);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mEditText == null)
					return;
				// With no cursor, the selection is -1 and is clamped to 0, so the emoji goes at
				// the start. Min and max handle a backwards selection: start 5 and end 2 replaces
				// 2..5.
				int start = Math.max(mEditText.getSelectionStart(), 0);
				int end = Math.max(mEditText.getSelectionEnd(), 0);
				// The inserted text carries an image span, so the field shows the picture while
				// its characters stay the emoji code.
				mEditText.getText().replace(Math.min(start, end), Math.max(start, end), EmojiUtils.getEmojiCharSequence(EmojiUtils.EMOJI_CODES[position]));
			}
		});
		return grid;
	}
}
