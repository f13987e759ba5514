package com.norbemex.haiyan.edu.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbemex.haiyan.edu.R;

/**
 * The app's dialogs. Their OK and cancel buttons carry the ids btnOk and btnCancel, so a screen
 * that listens to them can tell them apart in its own onClick.
 */
public class DialogUtil
{
	/**
	 * A title, a message, and OK and cancel buttons.
	 */
	public static class ConfirmDialog extends Dialog
	{
		public ConfirmDialog(Context context)
		{
			this(context, R.layout.confirm_dialog);
		}

		ConfirmDialog(Context context, int layout)
		{
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(layout);
		}

		@Override
		public void setTitle(CharSequence title)
		{
			((TextView) findViewById(R.id.txtTitle)).setText(title);
		}

		public void setMessage(String message)
		{
			((TextView) findViewById(R.id.txtMessage)).setText(message);
		}

		public void setOkClickListener(View.OnClickListener listener)
		{
			findViewById(R.id.btnOk).setOnClickListener(listener);
		}

		public void setCancelClickListener(View.OnClickListener listener)
		{
			findViewById(R.id.btnCancel).setOnClickListener(listener);
		}
	}

	/**
	 * A title, a message and one OK button, which closes the dialog unless given a listener.
	 */
	public static class TipDialog extends ConfirmDialog
	{
		public TipDialog(Context context)
		{
			super(context, R.layout.tip_dialog);
			setOkClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
	}

	/**
	 * A title over one button per choice; each button carries its tag for the listener to read.
	 */
	public static class UnitSelectDialog extends Dialog
	{
		public UnitSelectDialog(Context context)
		{
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.unit_select_dialog);
		}

		public void setTextTitle(String title)
		{
			((TextView) findViewById(R.id.txtTitle)).setText(title);
		}

		public void addButton(String text, Object tag, View.OnClickListener listener)
		{
			Button button = new Button(getContext());
			button.setText(text);
			button.setTag(tag);
			button.setOnClickListener(listener);
			((LinearLayout) findViewById(R.id.lyButton)).addView(button,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * A message over a progress bar, for downloads.
	 */
	public static class DownloadingDialog extends Dialog
	{
		public DownloadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
		{
			super(context, cancelable, cancelListener);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.downloading_dialog);
		}

		public void setMessage(String message)
		{
			((TextView) findViewById(R.id.txtMessage)).setText(message);
		}

		public void setProgressMax(int max)
		{
			((ProgressBar) findViewById(R.id.progressBar)).setMax(max);
		}

		public void setProgress(int progress)
		{
			((ProgressBar) findViewById(R.id.progressBar)).setProgress(progress);
		}
	}

	/**
	 * Chooses where a new head photo comes from: the camera or the gallery.
	 */
	public static class SetHeadDialog extends Dialog
	{
		public SetHeadDialog(Context context)
		{
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.set_head_dialog);
		}

		public void setTakePhotoClickListener(View.OnClickListener listener)
		{
			findViewById(R.id.btnTakePhoto).setOnClickListener(listener);
		}

		public void setLocalPhotoClickListener(View.OnClickListener listener)
		{
			findViewById(R.id.btnLocalPhoto).setOnClickListener(listener);
		}

		public void setCancelClickListener(View.OnClickListener listener)
		{
			findViewById(R.id.btnCancel).setOnClickListener(listener);
		}
	}

	/**
	 * Asks for a new nickname in edtMessage. Its content is set when it is first shown, so the
	 * title and listener given before are kept until then.
	 */
	public static class UpdateNickNameDialog extends AlertDialog
	{
		public EditText edtMessage;
		private CharSequence title;
		private View.OnClickListener okListener;

		public UpdateNickNameDialog(Context context)
		{
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.update_nickname_dialog);
			edtMessage = (EditText) findViewById(R.id.edtMessage);
			((TextView) findViewById(R.id.txtTitle)).setText(title);
			findViewById(R.id.btnOk).setOnClickListener(okListener);
			findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}

		@Override
		public void setTitle(CharSequence title)
		{
			this.title = title;
		}

		public void setOkClickListener(View.OnClickListener listener)
		{
			okListener = listener;
		}
	}
}
