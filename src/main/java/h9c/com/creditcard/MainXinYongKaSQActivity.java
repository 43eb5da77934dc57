/*
 * Shows a screen of five tappable images and a back image. Tapping one of the five opens
 * WebViewActivity and the back image closes this screen. All wiring happens once in onCreate,
 * after setContentView, because findViewById needs the inflated layout. The five launches differ
 * only in the string stored under the key "from" in the Intent extras, so that value is the only
 * thing sent that tells one tap from another. No state is kept between taps.
 */
package h9c.com.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class MainXinYongKaSQActivity extends AppCompatActivity {

    /**
     * Each of these five fields holds one tile whose listener launches WebViewActivity; the fields
     * are assigned and read only inside onCreate.
     */
    private ImageView payh;
    private ImageView pfyh;
    private ImageView xyyh;
    private ImageView zsyh;
    private ImageView msyh;

    private ImageView fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_xin_yong_ka_sq);

        // finish() closes this activity without setting a result, so the user returns to the
        // activity below it.
        fanhui = (ImageView) findViewById(R.id.imageView43);
        fanhui.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payh = (ImageView) findViewById(R.id.payh);
        payh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tile follows this pattern: a fresh Intent and Bundle on each click, with
                // "from" set to that tile's own tag. Adding a tile means repeating the block with
                // a new view id and tag.
                Intent intent=new Intent(MainXinYongKaSQActivity.this,WebViewActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("from","xyk_payh");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Field pfyh is looked up by the view id ppyh, and its tag is "xyk_pfyh".
        pfyh = (ImageView) findViewById(R.id.ppyh);
        pfyh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainXinYongKaSQActivity.this,WebViewActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("from","xyk_pfyh");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        xyyh = (ImageView) findViewById(R.id.xyyh);
        xyyh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainXinYongKaSQActivity.this,WebViewActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("from","xyk_xyyh");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        zsyh = (ImageView) findViewById(R.id.zsyh);
        zsyh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainXinYongKaSQActivity.this,WebViewActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("from","xyk_zsyh");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        msyh = (ImageView) findViewById(R.id.msyh);
        msyh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainXinYongKaSQActivity.this,WebViewActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("from","xyk_msyh");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
