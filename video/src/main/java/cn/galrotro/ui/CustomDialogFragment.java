/*
 * Dialog fragment whose view shows an edit box prefilled with the current title; cancel dismisses,
 * and confirm passes the trimmed text to rename. rename checks in order for an unchanged name, an
 * invalid name, a name clash and a failed file move. Only when every check passes does it call
 * OnRenameListener.onRename with the list position and both paths, then dismiss. The list given to
 * the constructor is only read, to compare the titles of its Video items.
 */
package cn.galrotro.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.galrotro.model.Video;

import com.galvito.video.R;

import java.io.File;
import java.util.List;

/**
 * The rename dialog of a recorded video. Its arguments are "position", "name" (the title) and
 * "path". On confirm it renames the file in its folder, keeping the extension, and then tells the
 * listener. An empty name or one with a path character is refused, and so is a name another
 * listed video has or another file in the folder uses.
 */
public class CustomDialogFragment extends DialogFragment {
	/**
	 * Characters refused in a new name; any one of them makes hasBadChar return true, for example
	 * in "a/b".
	 */
	private static final String BAD_CHARS = "/\\:*?\"<>|";
	private OnRenameListener listener;
	private List<?> list;

	public CustomDialogFragment(OnRenameListener listener, List<?> list) {
		super();
		this.listener = listener;
		this.list = list;
		// setStyle runs before the dialog is created, so the title bar is dropped and DialogStyle
		// applies.
		setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
	}

	public interface OnRenameListener {
		void onRename(int position, String newName, String oldPath,
				String newPath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_custom, container, false);
		final String name = getArguments().getString("name");
		final EditText etName = (EditText) view
				.findViewById(R.id.dialog_custom_content);
		etName.setText(name);
		if (name != null) {
			// Puts the cursor after the name, so typing appends to it.
			etName.setSelection(name.length());
		}
		view.findViewById(R.id.dialog_custom_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		view.findViewById(R.id.dialog_custom_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rename(etName.getText().toString().trim());
					}
				});
		return view;
	}

	private void rename(String newName) {
		Bundle args = getArguments();
		String oldPath = args.getString("path");
		// An unchanged name counts as done: no file is touched and the listener is not called.
		if (newName.equals(args.getString("name"))) {
			dismiss();
			return;
		}
		if (newName.length() == 0 || hasBadChar(newName)) {
			toast(R.string.rename_file_notice);
			return;
		}
		File oldFile = new File(oldPath);
		String oldName = oldFile.getName();
		// Example: old file clip.mp4 and new name trip give trip.mp4. A name with no dot, or only
		// a leading dot as in .hidden (dot == 0), gets no extension appended.
		int dot = oldName.lastIndexOf('.');
		File newFile = new File(oldFile.getParentFile(), newName
				+ (dot > 0 ? oldName.substring(dot) : ""));
		if (newFile.exists() || isListedTitle(newName)) {
			toast(R.string.rename_file_refuse);
			return;
		}
		// renameTo reports failure by returning false rather than by throwing, so this check is
		// the only failure signal.
		if (!oldFile.renameTo(newFile)) {
			toast(R.string.rename_file_failed);
			return;
		}
		listener.onRename(args.getInt("position"), newName, oldPath,
				newFile.getPath());
		dismiss();
	}

	private boolean hasBadChar(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (BAD_CHARS.indexOf(name.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	private boolean isListedTitle(String title) {
		if (list != null) {
			for (Object item : list) {
				// Items that are not Video instances are skipped; the match is exact and
				// case-sensitive, against titles rather than file names.
				if (item instanceof Video && title.equals(((Video) item).getTitle())) {
					return true;
				}
			}
		}
		return false;
	}

	private void toast(int textId) {
		Toast.makeText(getActivity(), getString(textId), Toast.LENGTH_SHORT)
				.show();
	}
}
