// Stand-in for Minecraft's UserCache (class_3312): profiles of players who have joined.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Memory only here; the game's cache also saves to a file.
 */
public class class_3312 {
    private final List<GameProfile> profiles = new ArrayList<>();

    public void method_14508(GameProfile profile) {
        profiles.removeIf(known -> known.getId().equals(profile.getId()));
        profiles.add(profile);
    }

    public Optional<GameProfile> method_14515(String name) {
        return profiles.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
