package url.smsautoforwarding.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import url.smsautoforwarding.R;

public class FaqFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_page, container, false);
        ((TextView) view.findViewById(R.id.pageText)).setText(R.string.faq_text);
        return view;
    }
}
