// Build placeholder, not a stand-in: lets service/MusicService (whose session opens PlayerActivity)
// compile while src/main/java/com/pelnotra/app/ui/activities/PlayerActivity.java is still on pom.xml's
// exclusion list. Delete this file in the change that takes PlayerActivity.java off that list.
package com.pelnotra.app.ui.activities;

public final class PlayerActivity extends android.app.Activity {
}
