package com.mironex.youlouk.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewbinding.ViewBindings;

import com.mironex.youlouk.R;
import com.mironex.youlouk.databinding.ActivityWebBinding;

/**
 * Shows the page at the URL passed as the "Url" intent extra inside a WebView.
 */
public class WebActivity extends AppCompatActivity {

       private ActivityWebBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        View root = getLayoutInflater().inflate(R.layout.activity_web,null,false);
        // Only webView is required. If it is missing, the exception names it.
        ConstraintLayout layout = (ConstraintLayout) root;
        WebView webView = ViewBindings.findChildViewById(root, R.id.webView);
        if (webView == null) {
             String missingId = root.getResources().getResourceName(R.id.webView);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        binding = ActivityWebBinding.bind(root);
        setContentView(layout);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> applyWindowInsets(v, insets));
        // Null when the extra is absent.
        String url = getIntent().getStringExtra("Url");

               WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 启用 JavaScript
        webSettings.setDomStorageEnabled(true);  // 启用 DOM 存储
        webSettings.setLoadWithOverviewMode(true);  // 启用视窗大小适应
        webSettings.setUseWideViewPort(true);  // 启用广泛视窗

             // With a plain WebViewClient, links open inside this WebView rather than handing off
             // to another app.
             binding.webView.setWebViewClient(new WebViewClient());
                binding.webView.loadUrl(url);
    }

    public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets){
        return applyPadding(v,insets);
    }

    private static WindowInsetsCompat applyPadding(View view, WindowInsetsCompat windowInsets) {
        // Copies the system bar insets into the view's padding and returns the insets unchanged for
        // children.
        Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return windowInsets;
    }
}
