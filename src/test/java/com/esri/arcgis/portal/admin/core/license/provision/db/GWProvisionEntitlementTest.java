/*
 * Checks the equality of provision entitlement records: records that differ only in the license
 * argument are equal and have the same hash code, while a different third argument makes two
 * records unequal.
 */
package com.esri.arcgis.portal.admin.core.license.provision.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class GWProvisionEntitlementTest {

	@Test
	public void recordsDifferingOnlyInLicenseAreEqual() {
		GWProvisionEntitlement record = new GWProvisionEntitlement("1", "app", "entitlement", "license-a");
		GWProvisionEntitlement sameButLicense = new GWProvisionEntitlement("1", "app", "entitlement", "license-b");

		assertEquals(record, sameButLicense);
		assertEquals(record.hashCode(), sameButLicense.hashCode());
		assertNotEquals(record, new GWProvisionEntitlement("1", "app", "other", "license-a"));
	}
}
