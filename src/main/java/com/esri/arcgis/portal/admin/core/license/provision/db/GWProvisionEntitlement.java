/*
 * Immutable record pairing an id and app item id with an entitlement and license string. Equality
 * and hashing ignore the license, so two records differing only in license count as duplicates in
 * sets and maps.
 */
package com.esri.arcgis.portal.admin.core.license.provision.db;

import java.util.Objects;

public class GWProvisionEntitlement {
	
	private final String appItemId;
	private final String id;
	private final String entitlement;
	private final String license;
	
	/**
	 * The constructor takes id before appItemId, the reverse of the field order, so callers must
	 * pass them in that order.
	 */
	public GWProvisionEntitlement(String id, String appItemId, String entitlement, String license) {
		this.appItemId = appItemId;
		this.id = id;
		this.entitlement = entitlement;
		this.license = license;
	}
	
	public String getAppItemId() {
		return appItemId;
	}

	public String getId() {
		return id;
	}

	public String getEntitlement() {
		return entitlement;
	}

	public String getLicense() {
		return license;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) return true;
		
		// An exact class match is required, so a subclass instance never equals this one.
		if (obj == null || getClass() != obj.getClass()) return false;
		
		if (obj instanceof GWProvisionEntitlement) {
			GWProvisionEntitlement other = (GWProvisionEntitlement)obj;
			return Objects.equals(this.id, other.id) && Objects.equals(this.appItemId, other.appItemId)
					&& Objects.equals(this.entitlement, other.entitlement);
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, keeping the two consistent.
		return Objects.hash(getId(), getAppItemId(),getEntitlement());
	}

}
