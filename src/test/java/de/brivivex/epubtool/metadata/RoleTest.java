/*
 * Checks that every Role comes back from both its code and its label, so no two roles may share
 * either. It also checks that TRL, an unknown code and null map as shown.
 */
package de.brivivex.epubtool.metadata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The creator dialog shows Role labels and writes Role codes; the creator list maps codes back. */
public class RoleTest
{
	@Test
	public void lookupsByCodeAndLabel()
	{
		for (Role role : Role.values())
		{
			assertEquals(role, Role.fromCode(role.getCode()));
			assertEquals(role, Role.fromLabel(role.getLabel()));
		}
		assertEquals(Role.TRANSLATOR, Role.fromCode("TRL"));
		// Codes the list doesn't know still show, as Other.
		assertEquals(Role.OTHER, Role.fromCode("xyz"));
		assertEquals(Role.OTHER, Role.fromCode(null));
	}
}
