/*
 * Gives Mod Menu a factory that builds the mod's settings screen through SettingsScreen.create.
 */
package com.elvatra.immersivebattles.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuEntry implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return SettingsScreen::create;
    }
}
