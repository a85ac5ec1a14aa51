package unnamed;

import android.app.AlertDialog;

import com.nortara.moshup.MainActivity;

public class CodecSwitchDialogTask implements Runnable {
	public final MainActivity
			activity;
	public final boolean
			isUsingAvc;

	public CodecSwitchDialogTask(MainActivity activity_, boolean isUsingAvc_) {
		this.activity = activity_;
		this.isUsingAvc = isUsingAvc_;
	}

	@Override
	public void run() {
		// Tell the user the current codec failed and the other one was chosen.
		// true gives failed AVC and new H264; false gives failed H264 and new AVC.
		String failedCodec = this.isUsingAvc ? "AVC" : "H264";
		String newCodec = this.isUsingAvc ? "H264" : "AVC";
		// The dialog is built and shown here, so run must execute on the UI thread.
		new AlertDialog.Builder(this.activity).setTitle("Switch to " + newCodec)
				.setMessage("This device wont work with " + failedCodec + ". " + newCodec
						+ " is set now automatically. Please restart your capture.")
				.setPositiveButton(android.R.string.yes, new DialogClickHandler(this.activity))
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
