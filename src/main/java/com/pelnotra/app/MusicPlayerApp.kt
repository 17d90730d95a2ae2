/*
 * Application subclass that creates its database on first access and then reuses it.
 */
package com.pelnotra.app

import android.app.Application
import com.pelnotra.app.data.database.MusicDatabase

/**
 * 应用入口：持有应用唯一的数据库
 */
class MusicPlayerApp : Application() {

    val database: MusicDatabase by lazy { MusicDatabase(this) }
}
