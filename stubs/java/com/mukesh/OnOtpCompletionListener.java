// Stand-in for the OTP input library's listener, which no registry serves (see README).
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
