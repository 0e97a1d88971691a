/*
 * Dialog that deletes a given list of BreezeChildsEntity items while a GIF plays and a status line
 * shows sizes. BreezeBackImpl is built with this dialog as its HomeCleanBackView, and onCreate
 * creates the Handler and schedules beginDeleteListData on it. cleanProgressBarSize rewrites the
 * status text. deleteDataCallBack closes the dialog, but not before a minimum time has passed
 * since show, which records when the dialog appeared.
 */
package garbage.phones.cleans.mydialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.breeze.BreezeChildsEntity;
import garbage.phones.cleans.breeze.BreezeGroupsEntity;
import garbage.phones.cleans.breeze.cleantask.BreezeBackImpl;
import garbage.phones.cleans.breeze.cleantask.BreezeCleanDao;
import garbage.phones.cleans.mainviewbase.BaseDialog;
import garbage.phones.cleans.tools.AppTools;

import java.util.List;
import java.util.Objects;

public class BreezeDialog extends BaseDialog implements BreezeCleanDao.HomeCleanBackView{

    private final DialogCallBack mdialogCallBack;
    private final List<BreezeChildsEntity> needDeleteList;
    private final BreezeCleanDao.HomeCleanBackTaskData mIOnClickCleanDao;
    /**
     * Wall-clock time of the latest show call; deleteDataCallBack reads it.
     */
    private long shoTime;
    private TextView mBottomTextStatus;
    private Handler mHandler;
    /**
     * Prefix for the amount already cleared; cleanOneText prefixes the total size.
     */
    String cleanText="已清理：";
    String cleanOneText="本次清理总大小：";
    public BreezeDialog(Activity context, DialogCallBack mDialogBack, List<BreezeChildsEntity> mDeleteAllList) {
        super(context);
        mdialogCallBack=mDialogBack;
        needDeleteList=mDeleteAllList;
        // The delete task gets this dialog as its HomeCleanBackView, so it can call the callback
        // methods below.
        mIOnClickCleanDao=new BreezeBackImpl(this);
    }

    @Override
    public void cleanProgressBarSize(long nowProceess, long totalProcess) {
        // Posts to mHandler, which only onCreate creates, so this must not run before onCreate;
        // the text is set on the Handler's thread whatever thread calls in. With nowProceess 0
        // only the total line shows; with a positive value both lines show, the cleared amount
        // first.
        mHandler.post(()->{
            String  bottomBackMsg;
            if (nowProceess>0){
                bottomBackMsg=cleanText + AppTools.appByteForStringData(nowProceess)+"\n"+cleanOneText+AppTools.appByteForStringData(totalProcess);
            }else{
                bottomBackMsg=cleanOneText+AppTools.appByteForStringData(totalProcess);
            }
            mBottomTextStatus.setText(bottomBackMsg);
        });
    }

    @Override
    public void deleteDataCallBack(boolean flags) {
        // Keeps the dialog up for at least 8 s from show(). If less has passed, the close waits
        // for the remainder. For example, a delete that finishes 3 s after show closes the dialog
        // at 8 s.
        if ((System.currentTimeMillis()-shoTime)>=8000){
            mdialogCallBack.dialogBack();
            dismiss();
        }else {
            mHandler.postDelayed(()->{
                mdialogCallBack.dialogBack();
                dismiss();
            },8000-(System.currentTimeMillis()-shoTime));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.breeze_dialog);
        ImageView mImageView=findViewById(R.id.animalimage);
        mBottomTextStatus=findViewById(R.id.bottom_text_status);
                Glide.
                with(Objects.requireNonNull(MyApplication.getInstance())).
                asGif().
                load(R.drawable.clean_gred_anim).
                into(mImageView);
        mHandler=new Handler();
        // The worker thread only schedules the job and ends. The delete is posted to mHandler, so
        // it starts on the main thread 310 ms later.
        new Thread(()->{
            mHandler.postDelayed(()->{
                mIOnClickCleanDao.beginDeleteListData(needDeleteList);
            },310);
        }).start();
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, which on the first show runs onCreate and schedules the delete.
        // The delete is posted with a 310 ms delay, so this time is recorded before it starts.
        shoTime=System.currentTimeMillis();
    }

    @Override
    public void initGroupViewCallBack(List<BreezeGroupsEntity> mGroupsEntityList) {

    }

    @Override
    public void refReshChildViewBack(List<List<BreezeChildsEntity>> mChildsEntityslist) {

    }

    @Override
    public void scannerFileSizeBack(long mSumByte) {

    }

    @Override
    public void scannerViewCallBack(String scannerPath) {
    }


    /**
     * Called from deleteDataCallBack right before the dialog dismisses.
     */
    public interface DialogCallBack{
        void dialogBack();
    }
}
