// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat, not served here): a FragmentActivity;
// its theme comes from the framework's Material themes.
package androidx.appcompat.app

import androidx.fragment.app.FragmentActivity

open class AppCompatActivity : FragmentActivity()
