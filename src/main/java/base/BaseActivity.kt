package base

import androidx.appcompat.app.AppCompatActivity

/**
 * The AppCompat activity that the app's screens extend.
 */
open class BaseActivity : AppCompatActivity()
