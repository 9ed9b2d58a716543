/*
 * Adapters over the player's Loadout: storage and belt return its containers, and insert passes a
 * stack to the storage container's insert and returns its result.
 */
package com.garnovel.trading;

import com.garnovel.svrinventory.Loadout;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

// 交易系統與 SVR 背包模組的接觸點：取得玩家 Loadout 的倉庫與腰帶容器。
final class SvrStorage {
	private SvrStorage() {
	}

	static class_1263 storage(class_1657 player) {
		return Loadout.of(player).storage;
	}

	static class_1263 belt(class_1657 player) {
		return Loadout.of(player).belt;
	}

	static class_1799 insert(class_1657 player, class_1799 stack) {
		return Loadout.of(player).storage.insert(stack);
	}
}
