package com.renmerel.appso.module.comment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentPostActivity;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchI5Test {

    @Before
    public void setUp() {
        TestApp.startServer();
        new ProfilePresenter().loginThirdParty(new ThirdPartyOAuthEntity("weibo",
                new ThirdPartyOAuthEntity.AuthInfo("7777001", "tok", 3600))).blockingSubscribe();
    }

    @Test
    public void explore() {
        Intent intent = new Intent();
        intent.putExtra("article_from", 0);
        intent.putExtra("article_ids", new int[]{1});
        intent.putExtra("article_index", 0);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        TestApp.settle(1500);
        System.out.print(TestApp.screen(article));
        article.findViewById(R.id.comment_ll).performClick();
        CommentListActivity list = TestApp.next(article);
        TestApp.settle(1500);
        System.out.print(TestApp.screen(list));

        list.findViewById(R.id.edit_comment_ll).performClick();
        CommentPostActivity post = TestApp.next(list);
        ((EditText) post.findViewById(R.id.comment_edit_et)).setText("第一条评论");
        post.findViewById(R.id.comment_submit_tv).performClick();
        TestApp.settle(3000);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.print(TestApp.screen(list));
    }
}
