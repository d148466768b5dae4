/*
 * An AndroidViewModel whose constructor passes the Application to the superclass, then casts it to
 * WNBApplication, which throws ClassCastException for any other application class.
 */
package com.welrifen.wenbroadcaster.bill.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.welrifen.wenbroadcaster.WNBApplication;

public class BillingViewModel extends AndroidViewModel {

    // ViewModel의 생성자로 WNBApplication 사용
    public BillingViewModel(@NonNull Application app) {
        super(app);
        // WNBApplication 가져오기
        WNBApplication application = (WNBApplication) app;
    }

}
