/*
 * Inflates an intro layout with one continue button. Pressing it while the fragment is hosted by
 * GuideActivity starts MainActivity, closes the guide and plays a fade transition. Under any other
 * host the press does nothing.
 */
package ai.chat.open.chatbot.assistant.aicollection.ui;

import ai.chat.open.chatbot.assistant.R;
import ai.chat.open.chatbot.assistant.ui.activity.GuideActivity;
import ai.chat.open.chatbot.assistant.ui.activity.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Gpt4IntroFragment extends Fragment {

    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gpt4_intro, container, false);

        // Children are clipped to the root's outline, which by default comes from its background
        // shape, so content cannot draw past rounded edges.
        rootView.setClipToOutline(true);

        FirebaseAnalytics.getInstance(getActivity());

        Button btnContinue = rootView.findViewById(R.id.btnContinue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (getActivity() instanceof GuideActivity) {
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));

                    // The animations are set right after finish so the fade covers both the guide
                    // closing and the main screen appearing.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.fade_in_close_enter, R.anim.fade_out_close_exit);


                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
