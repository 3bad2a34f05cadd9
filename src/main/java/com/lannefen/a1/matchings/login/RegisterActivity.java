/*
 * Collects a new user's profile (name, intro, job, sex, age and two to six hobbies), saves it as a
 * UserModel under users/<uid> in the Firebase Realtime Database, then opens MainActivity. When the
 * launching intent's isGoogle extra is true, the current Firebase user is taken as already signed
 * in, so the email and password rows are hidden and that user's uid is used. Otherwise an
 * email/password account is created first and the profile is written from the completion callback.
 * The radio group, the age picker and the hobby dialog store their choices in fields that the
 * submit handler reads. init uses views looked up by bindView, so bindView has to run first.
 */
package com.lannefen.a1.matchings.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.lannefen.a1.matchings.Common;
import com.lannefen.a1.matchings.MainActivity;
import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.base.BaseActivity;
import com.lannefen.a1.matchings.models.UserModel;
import com.lannefen.a1.matchings.utils.ActivityManager;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * progressDialog and mContext, used below, are not declared here and come from BaseActivity.
 */
public class RegisterActivity extends BaseActivity {
    EditText emailEt;
    EditText passwordEt;
    EditText nameEt;
    ImageView profile;
    EditText intro;
    LinearLayout emailLl;
    LinearLayout passwordLl;
    EditText job;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    Button submitBtn;
    ImageView backImg;
    TextView uploadText;
    RadioGroup sexGroup;

    LinearLayout selectLl;
    TextView hobbyText1, hobbyText2, hobbyText3, hobbyText4, hobbyText5, hobbyText6;
    LinearLayout ageLayout;
    TextView ageText;

    /**
     * Set once in init from the intent extra. It chooses which submit branch runs and whether the
     * email and password rows are shown.
     */
    private boolean isGoogle = false;
    /**
     * Stays "male" until the radio group reports a change. Any checked id other than R.id.male
     * becomes "female". The value picks the stored profileImageUrl and is saved as user.sex.
     */
    private String sex = "male";
    /**
     * Saved as-is if the picker is never opened. Otherwise it is set to the picker index plus 16,
     * so index 4 gives 20.
     */
    private int age = 16;

    /**
     * Request code sent with the gallery intent and matched again in onActivityResult.
     */
    private static final int PICK_FROM_ALBUM = 10;
    /**
     * Both arrays are reloaded on every showdialog call and are parallel by index: the label at i
     * is what the user sees, and the key at i is what gets saved.
     */
    String[] hobbyKeys;
    String[] hobbyLabels;

    /**
     * Both lists are rebuilt on each positive click in the hobby dialog. The keys become the saved
     * hobbies map; the labels fill the hobby text views. Submit accepts only two to six keys.
     */
    List<String> checkedHobbyKeys = new ArrayList<>();
    List<String> checkedHobbyLabels = new ArrayList<>();

    /**
     * Visibility follows the selection count: 2 shows only the first row, 3 or 4 show the first
     * two, and 5 or 6 show all three.
     */
    LinearLayout hobbyLayout1;
    LinearLayout hobbyLayout2;
    LinearLayout hobbyLayout3;

    /**
     * Fixed image URLs written as profileImageUrl according to sex. The image picked on the form
     * is never uploaded, so one of these two always ends up in the saved profile.
     */
    private final String MaleUrl = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/default%2F%E5%A4%B4%E5%83%8F.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    private final String FemaleUrl = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/default%2F%E5%A4%B4%E5%83%8F%20(1).png?alt=media&token=YOUR_DOWNLOAD_TOKEN";

    @Override
    protected void bindView() {
        // Every field used by the listeners is looked up here. init and setListeners dereference
        // them without null checks.
        emailEt = findViewById(R.id.et_email);
        passwordEt = findViewById(R.id.et_password);
        nameEt = findViewById(R.id.et_name);
        profile = findViewById(R.id.img_profile);
        intro = findViewById(R.id.et_intro);
        emailLl = findViewById(R.id.ll_email);
        passwordLl = findViewById(R.id.ll_password);
        job = findViewById(R.id.et_job);
        maleRadio = findViewById(R.id.male);
        femaleRadio = findViewById(R.id.female);
        submitBtn = findViewById(R.id.btn);
        backImg = findViewById(R.id.img_back);
        uploadText = findViewById(R.id.tv_upload);
        sexGroup = findViewById(R.id.rg);

        selectLl = findViewById(R.id.ll_select);
        hobbyText1 = findViewById(R.id.tv1);
        hobbyText2 = findViewById(R.id.tv2);
        hobbyText3 = findViewById(R.id.tv3);
        hobbyText4 = findViewById(R.id.tv4);
        hobbyText5 = findViewById(R.id.tv5);
        hobbyText6 = findViewById(R.id.tv6);
        ageLayout = findViewById(R.id.ll_age);
        ageText = findViewById(R.id.tv_age);

        hobbyLayout1 = findViewById(R.id.ll1);
        hobbyLayout2 = findViewById(R.id.ll2);
        hobbyLayout3 = findViewById(R.id.ll3);
    }

    @Override
    protected void init() {
        // Registering here lets the ActivityManager.finishActivity() call after a successful
        // submit act on this screen.
        ActivityManager.addActivity(this);
        // The launching intent must carry an extras bundle. A missing isGoogle key reads as false
        // and selects the email/password path.
        isGoogle = getIntent().getExtras().getBoolean("isGoogle");
        // The Google path reuses the signed-in account, so no credentials are collected.
        if (isGoogle) {
            emailLl.setVisibility(View.GONE);
            passwordLl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        // Both branches check in the same order: any empty text field shows fillall, fewer than
        // two hobbies shows the title string, and more than six shows nomorethan6. Only then is
        // anything written.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path reads the uid from getCurrentUser(), so a Firebase user must already
                // be signed in before this screen opens.
                if (isGoogle) {
                    if (TextUtils.isEmpty(nameEt.getText().toString())
                            || TextUtils.isEmpty(intro.getText().toString())
                            || TextUtils.isEmpty(job.getText().toString())) {
                        Toast.makeText(RegisterActivity.this, R.string.fillall, Toast.LENGTH_LONG).show();
                    } else if (checkedHobbyKeys.size() < 2) {
                        Toast.makeText(RegisterActivity.this, R.string.title, Toast.LENGTH_LONG).show();
                    } else if (checkedHobbyKeys.size() > 6) {
                        Toast.makeText(RegisterActivity.this, R.string.nomorethan6, Toast.LENGTH_LONG).show();
                    } else {
                        progressDialog.show();
                        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        // The device's messaging token is stored in the profile as pushToken.
                        final String pushToken = FirebaseInstanceId.getInstance().getToken();
                        UserModel user = new UserModel();
                        user.userName = nameEt.getText().toString();
                        if (sex.equals("male")){
                            user.profileImageUrl = MaleUrl;
                        } else {
                            user.profileImageUrl = FemaleUrl;
                        }
                        user.uid = uid;
                        user.sex = sex;
                        // Each selected key maps to true. For example, keys ["a", "b"] are saved
                        // as {a: true, b: true}, and a repeated key would collapse into one entry.
                        Map<String, Object> hobbies = new HashMap<>();
                        for (String hobby : checkedHobbyKeys) {
                            hobbies.put(hobby, true);
                        }
                        user.hobbies = hobbies;

                        user.age = age;
                        user.job = job.getText().toString();
                        user.intro = intro.getText().toString();
                        // ServerValue.TIMESTAMP is a placeholder that the database replaces with
                        // its own time when the write is applied.
                        user.timestamp = ServerValue.TIMESTAMP;
                        user.pushToken = pushToken;
                        // Google sign-ups start with 10 points and email sign-ups with 30.
                        user.point = 10;
                        // The write is not awaited. Navigation continues right after it is queued,
                        // without checking whether it succeeded.
                        FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(user);
                        Common.firstlogin(mContext);
                        progressDialog.dismiss();
                        // MainActivity is started before the registered activity is finished, so
                        // the user lands on the main screen.
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        ActivityManager.finishActivity();
                    }
                } else {
                    // Same checks as the Google branch, plus non-empty email and password.
                    if (TextUtils.isEmpty(nameEt.getText().toString()) || TextUtils.isEmpty(intro.getText().toString()) || TextUtils.isEmpty(job.getText().toString()) || TextUtils.isEmpty(emailEt.getText().toString()) || TextUtils.isEmpty(passwordEt.getText().toString())) {
                        Toast.makeText(RegisterActivity.this, R.string.fillall, Toast.LENGTH_LONG).show();
                    } else if (checkedHobbyKeys.size() < 2) {
                        Toast.makeText(RegisterActivity.this, R.string.title, Toast.LENGTH_LONG).show();
                    } else if (checkedHobbyKeys.size() > 6) {
                        Toast.makeText(RegisterActivity.this, R.string.nomorethan6, Toast.LENGTH_LONG).show();
                    } else {
                        progressDialog.show();
                        // Passing the activity scopes the listener to it, so Firebase drops the
                        // callback if the activity stops before account creation completes.
                        FirebaseAuth.getInstance().createUserWithEmailAndPassword(emailEt.getText().toString(), passwordEt.getText().toString()).addOnCompleteListener(RegisterActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                // A successful account creation signs the new user in, which is
                                // why getCurrentUser() returns the account just created.
                                if (task.isSuccessful()) {
                                    final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                    final String pushToken = FirebaseInstanceId.getInstance().getToken();
                                    UserModel user = new UserModel();
                                    user.userName = nameEt.getText().toString();
                                    if (sex.equals("male")){
                                        user.profileImageUrl = MaleUrl;
                                    } else {
                                        user.profileImageUrl = FemaleUrl;
                                    }
                                    user.uid = uid;
                                    user.sex = sex;

                                    Map<String, Object> hobbies = new HashMap<>();
                                    for (String hobby : checkedHobbyKeys) {
                                        hobbies.put(hobby, true);
                                    }
                                    user.hobbies = hobbies;

                                    user.age = age;
                                    user.job = job.getText().toString();
                                    user.intro = intro.getText().toString();
                                    user.timestamp = ServerValue.TIMESTAMP;
                                    user.pushToken = pushToken;
                                    user.point = 30;
                                    // Here the progress dialog closes before the write is queued.
                                    // The Google branch closes it after.
                                    progressDialog.dismiss();
                                    FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(user);
                                    Common.firstlogin(mContext);
                                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                                    ActivityManager.finishActivity();

                                } else {
                                    // On failure nothing is written. The form keeps its contents,
                                    // so the user can change the input and submit again.
                                    progressDialog.dismiss();
                                    Toast.makeText(RegisterActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });

        // Only the checked id is compared. The radio button fields themselves are not read when
        // saving.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if (i == R.id.male) {
                    sex = "male";
                } else {
                    sex = "female";
                }
            }
        });

        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK with this directory image type asks a gallery app for one image. The
                // result arrives in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/image");
                startActivityForResult(intent, PICK_FROM_ALBUM);
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the back image discards the form without saving anything.
                finish();
            }
        });

        selectLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdialog();
            }
        });

        ageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options are rebuilt from R.array.age on each tap. The listener converts the
                // chosen index to an age and does not read the listed value at that index.
                List<Integer> ageOptions = new ArrayList<>();
                int[] ageValues = getResources().getIntArray(R.array.age);
                for (int value : ageValues) {
                    ageOptions.add(value);
                }
                OptionsPickerView agePicker = new OptionsPickerBuilder(RegisterActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect (int options1, int option2, int options3, View v) {
                        // the first option stands for age 16
                        age = options1 + 16;
                        ageText.setText(age + "");
                    }
                }).build();
                // Passing a single list gives a one-column picker, so only options1 is meaningful
                // in the listener.
                agePicker.setPicker(ageOptions);
                agePicker.show();
            }
        });
    }

    private void showdialog() {
        // Each open reloads both arrays and starts with every box unchecked. Earlier choices are
        // not pre-checked, and confirming replaces them entirely.
        hobbyLabels = getResources().getStringArray(R.array.hobby);
        hobbyKeys = getResources().getStringArray(R.array.hobby2);
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        // Holds 31 flags. Every label index i reads and writes checked[i], so there must be at
        // least as many flags as R.array.hobby has labels.
        final boolean[] checked = new boolean[]{false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false,
                false};
        builder.setTitle(R.string.title);
        builder.setMultiChoiceItems(hobbyLabels, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                // Only the local flags change here. The shared lists are updated only when the
                // positive button is pressed.
                checked[i] = b;
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The lists are rebuilt in label order, not click order. Checking items 3 then 0
                // gives keys [hobbyKeys[0], hobbyKeys[3]].
                checkedHobbyKeys.clear();
                checkedHobbyLabels.clear();
                for (int i = 0; i < hobbyLabels.length; i++) {
                    if (checked[i]) {
                        checkedHobbyKeys.add(hobbyKeys[i]);
                        checkedHobbyLabels.add(hobbyLabels[i]);
                    }
                }
                // With fewer than two picks the lists still keep the 0 or 1 entries, while the
                // text views keep showing the labels from the previous valid choice.
                if (checkedHobbyLabels.size() < 2) {
                    Toast.makeText(RegisterActivity.this, R.string.title, Toast.LENGTH_SHORT).show();
                } else if (checkedHobbyKeys.size() == 2) {
                    hobbyLayout1.setVisibility(View.VISIBLE);
                    hobbyLayout2.setVisibility(View.GONE);
                    hobbyLayout3.setVisibility(View.GONE);
                    hobbyText1.setText(checkedHobbyLabels.get(0));
                    hobbyText2.setText(checkedHobbyLabels.get(1));
                } else if (checkedHobbyKeys.size() == 3) {
                    hobbyLayout1.setVisibility(View.VISIBLE);
                    hobbyLayout2.setVisibility(View.VISIBLE);
                    hobbyLayout3.setVisibility(View.GONE);
                    hobbyText1.setText(checkedHobbyLabels.get(0));
                    hobbyText2.setText(checkedHobbyLabels.get(1));
                    hobbyText3.setText(checkedHobbyLabels.get(2));
                } else if (checkedHobbyKeys.size() == 4) {
                    hobbyLayout1.setVisibility(View.VISIBLE);
                    hobbyLayout2.setVisibility(View.VISIBLE);
                    hobbyLayout3.setVisibility(View.GONE);
                    hobbyText1.setText(checkedHobbyLabels.get(0));
                    hobbyText2.setText(checkedHobbyLabels.get(1));
                    hobbyText3.setText(checkedHobbyLabels.get(2));
                    hobbyText4.setText(checkedHobbyLabels.get(3));
                } else if (checkedHobbyKeys.size() == 5) {
                    hobbyLayout1.setVisibility(View.VISIBLE);
                    hobbyLayout2.setVisibility(View.VISIBLE);
                    hobbyLayout3.setVisibility(View.VISIBLE);
                    hobbyText1.setText(checkedHobbyLabels.get(0));
                    hobbyText2.setText(checkedHobbyLabels.get(1));
                    hobbyText3.setText(checkedHobbyLabels.get(2));
                    hobbyText4.setText(checkedHobbyLabels.get(3));
                    hobbyText5.setText(checkedHobbyLabels.get(4));
                } else if (checkedHobbyKeys.size() == 6) {
                    hobbyLayout1.setVisibility(View.VISIBLE);
                    hobbyLayout2.setVisibility(View.VISIBLE);
                    hobbyLayout3.setVisibility(View.VISIBLE);
                    hobbyText1.setText(checkedHobbyLabels.get(0));
                    hobbyText2.setText(checkedHobbyLabels.get(1));
                    hobbyText3.setText(checkedHobbyLabels.get(2));
                    hobbyText4.setText(checkedHobbyLabels.get(3));
                    hobbyText5.setText(checkedHobbyLabels.get(4));
                    hobbyText6.setText(checkedHobbyLabels.get(5));
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.nomorethan6, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancelling leaves both lists and the shown labels as they were before the dialog opened.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(true);  // it is for closing dialog when back button or touched outside.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so BaseActivity and any fragments still receive results they
        // requested.
        super.onActivityResult(requestCode, resultCode, data);
        // The picked photo is only shown on the form; the stored profile keeps MaleUrl/FemaleUrl.
        if (requestCode == PICK_FROM_ALBUM && resultCode == RESULT_OK && data != null) {
            profile.setImageURI(data.getData());
        }
    }

    @Override
    protected int bindLayout() {
        // The layout id that BaseActivity uses for this screen. Every id looked up in bindView
        // must exist in it.
        return R.layout.activity_register;
    }
}
