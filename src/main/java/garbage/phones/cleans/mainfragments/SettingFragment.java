/*
 * Shows a vertical list of setting entries read from a string array resource and acts on taps by
 * list position. The adapter reports the tapped index back through recycleViewCallBack: index 0
 * opens a share chooser with a plain-text message and index 3 opens a PrivateServerDialog. The
 * root view is kept across view recreation, so the list is filled and the adapter attached only
 * once for each fragment instance.
 */
package garbage.phones.cleans.mainfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.IRecycleItemClick;
import garbage.phones.cleans.mainfragments.appfragments.SettingRecycleAdapter;
import garbage.phones.cleans.mydialogs.PrivateServerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingFragment extends Fragment implements IRecycleItemClick {

    /**
     * Built on the first tap of entry 0 and reused on later taps, so the text extra is fixed from
     * that first tap on.
     */
    private Intent sheIntent;
    private View mRootView;
    /**
     * Filled in onViewCreated; its emptiness is the signal that list setup has not run yet.
     */
    private List<String> mAdapterList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapterList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second onCreateView returns the same hierarchy, which still holds the RecyclerView and
        // the adapter attached to it earlier.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_settings, null);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView mRecyclerView = mRootView.findViewById(R.id.setting_recycleview);
        // The list is empty only on the first onViewCreated after onCreate. On later calls the
        // kept root view already has its adapter, so setup is skipped and the array is not
        // appended a second time.
        if (mAdapterList.size() == 0) {
            Collections.addAll(mAdapterList, getResources().getStringArray(R.array.setting_array));
            SettingRecycleAdapter mSettingRecycleAdapter = new SettingRecycleAdapter(mAdapterList, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mSettingRecycleAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void recycleViewCallBack(final int index) {
        if (index == 0) {
            if (sheIntent == null) {
                sheIntent = new Intent(Intent.ACTION_SEND);
                sheIntent.setType("text/plain");
                sheIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.my_shet_txrs) + getResources().getString(R.string.app_name));
            }
            // A new chooser wraps the stored intent on each tap, so the system picker is shown
            // every time.
            startActivity(Intent.createChooser(sheIntent, getString(R.string.shear_to)));
        } else if (1 == index) {

        } else if (2 == index) {

        } else if (3 == index) {
            PrivateServerDialog mPrivateServerDialog = new PrivateServerDialog(requireActivity());
            mPrivateServerDialog.show();
        }
    }
}
