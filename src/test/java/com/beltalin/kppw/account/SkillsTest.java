/*
 * Checks the skill tree for the seed user and picks and cancels a second-level skill.
 */
package com.beltalin.kppw.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.beltalin.kppw.dataprocess.IndustryDP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

public class SkillsTest extends AccountTestBase {

	@Test
	public void aSkillIsPickedAndCancelled() {
		login("zhangsan", "123456");
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("设计", IndustryDP.getSkill(app).get(0).get("name"));
		List<HashMap<String, Object>> design = IndustryDP.secondSkill("1", app);
		assertEquals("LOGO设计", design.get(0).get("name"));
		// In the seed data the first design skill is unchecked and the second is checked.
		assertEquals("0", design.get(0).get("isChecked"));
		assertEquals("1", design.get(1).get("isChecked"));
		// "1000" is the success code; skill "11" with "0" picks the unchecked skill, which then
		// shows checked and a choose_num of 5.
		assertEquals("1000", IndustryDP.skillSave("11", "0", app));
		assertEquals("1", IndustryDP.secondSkill("1", app).get(0).get("isChecked"));
		assertEquals("5", IndustryDP.secondSkill("1", app).get(0).get("choose_num"));
		// Skill "12" with "1" cancels the skill that was checked.
		assertEquals("1000", IndustryDP.skillSave("12", "1", app));
		assertEquals("0", IndustryDP.secondSkill("1", app).get(1).get("isChecked"));
	}
}
