/*
 * Builds a static in-memory cache of setup data downloaded from the cloud, based on the entities
 * touched by sync commits. cacheAllNeededData scans the commits' trackers and maps each changed
 * entity to the related entities whose data must be fetched. It stores those entities without
 * duplicates in entitiesToCache. cacheResolvedEntities then walks that list one index at a time,
 * dispatching through cacheEntityNeededData to one getX method per entity, and moves on only after
 * the previous request reports success. Each getX method runs one REST request and, on success,
 * stores the returned array in its static field; clearCache resets those fields to null.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetAllergens;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetBusinessSources;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartmentCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartmentGroups;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPaymentMethods;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductions;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetSubDepartments;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetClassificationsReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetMatrixReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetModifiersReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetOrdersReduced;
import com.selvorix.cloud.commons.restful.setup.download.reduced.cRestfulGetPacksReduced;
import com.selvorix.cloud.commons.structs.cAllergen;
import com.selvorix.cloud.commons.structs.setup.cBusinessSource;
import com.selvorix.cloud.commons.structs.setup.cDepartmentCode;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroup;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.structs.setup.cPaymentMethod;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cProductCode;
import com.selvorix.cloud.commons.structs.setup.cProduction;
import com.selvorix.cloud.commons.structs.setup.cSubDepartment;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.structs.setup.reduced.cClassificationReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cMatrixReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cModifierReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cOrderReduced;
import com.selvorix.cloud.commons.structs.setup.reduced.cPackReduced;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.trackers.Entity;

import java.util.ArrayList;

/**
 * Holds only static state, so every caller in the process shares one cache and one pending entity
 * list.
 */
public class cDownloadCache {

	/**
	 * Ordered, duplicate-free list of entities to download, rebuilt from scratch by each
	 * cacheAllNeededData call and read by index in cacheResolvedEntities; replacing it while a
	 * chain is still running changes what the remaining steps read.
	 */
	public static ArrayList<Entity> entitiesToCache;

	/**
	 * Each array is null until its getX method succeeds and after clearCache. A failed request
	 * leaves the previous value in place, and a run only refills the arrays for entities in its
	 * list, so other arrays may hold data from an earlier run.
	 */
	public static cPriceLevel[] priceLevels;
	public static cTax[] taxes;
	public static cProductCode[] productCodes;
	public static cDepartmentCode[] departmentCodes;
	public static cPackReduced[] packs;
	public static cProduction[] productionGroups;
	public static cOrderReduced[] orders;
	public static cAllergen[] allergens;
	public static cModifierReduced[] modifiers;
	public static cClassificationReduced[] classifications;
	public static cMatrixReduced[] matrix;
	public static cPaymentMethod[] paymentMethods;
	public static cDiscount[] discounts;
	public static cDepartmentGroup[] departmentGroups;
	public static cSubDepartment[] subDepartments;
	public static cBusinessSource[] businessSources;

	/**
	 * Builds the dependency list from the commits, then downloads it in order and reports one
	 * overall result to pCallback, which may be null. Example: trackers for Zone and
	 * PriceLevelProduct mean Zone adds PriceLevel, and PriceLevelProduct skips PriceLevel as
	 * already present and adds Tax and Product. The list is then [PriceLevel, Tax, Product], so
	 * getPriceLevels, getTaxes and getProductCodes run in that sequence.
	 */
	public static void cacheAllNeededData(cCommit[] pCommits, final cDownloadSkeleton.IProcessDataCallback pCallback) {
		// Reset on each call so entities from a previous run are not downloaded again; every add
		// below is guarded by contains, so each entity appears at most once and keeps the position
		// of its first add.
		entitiesToCache = new ArrayList<>();

		//Cambios en supplier.
		if (hasTrackersForEntity(pCommits, Entity.Supplier)) {
			//Tarifas de precio
			if (!entitiesToCache.contains(Entity.PriceLevel)) {
				// Checks run in a fixed order (Supplier, Customer, ServiceKind, Zone, PriceLevel,
				// PriceLevelProduct, SubDepartment, Department, Product, Tips), and that order
				// decides the download order.
				entitiesToCache.add(Entity.PriceLevel);
			}
			//Descuentos
			if (!entitiesToCache.contains(Entity.Discount)) {
				entitiesToCache.add(Entity.Discount);
			}
		}
		//Cambios en customer.
		if (hasTrackersForEntity(pCommits, Entity.Customer)) {
			//Tarifas de precio
			if (!entitiesToCache.contains(Entity.PriceLevel)) {
				// Customer changes need the same two lists as Supplier changes; when Supplier
				// already added them, both contains guards skip the adds here.
				entitiesToCache.add(Entity.PriceLevel);
			}
			//Descuentos
			if (!entitiesToCache.contains(Entity.Discount)) {
				entitiesToCache.add(Entity.Discount);
			}
		}
		//Cambios en servicekind.
		if (hasTrackersForEntity(pCommits, Entity.ServiceKind)) {
			//Tarifas de precio
			if (!entitiesToCache.contains(Entity.PriceLevel)) {
				// ServiceKind and Zone changes each need only the price levels.
				entitiesToCache.add(Entity.PriceLevel);
			}
		}
		//Cambios en zone.
		if (hasTrackersForEntity(pCommits, Entity.Zone)) {
			//Tarifas de precio
			if (!entitiesToCache.contains(Entity.PriceLevel)) {
				entitiesToCache.add(Entity.PriceLevel);
			}
		}
		//Cambios en price_level.
		if (hasTrackersForEntity(pCommits, Entity.PriceLevel)) {
			//IVAs
			if (!entitiesToCache.contains(Entity.Tax)) {
				// A PriceLevel change itself adds only Tax; PriceLevel is fetched only when
				// another tracked entity, such as Zone or PriceLevelProduct, asks for it.
				entitiesToCache.add(Entity.Tax);
			}
		}
		//Cambios en price_levelproduct.
		if (hasTrackersForEntity(pCommits, Entity.PriceLevelProduct)) {
			//Tarifas de precio
			if (!entitiesToCache.contains(Entity.PriceLevel)) {
				entitiesToCache.add(Entity.PriceLevel);
			}
			//IVAs
			if (!entitiesToCache.contains(Entity.Tax)) {
				entitiesToCache.add(Entity.Tax);
			}
			//Productos
			if (!entitiesToCache.contains(Entity.Product)) {
				// PriceLevelProduct changes need price levels, taxes and products together.
				entitiesToCache.add(Entity.Product);
			}
		}
		//Cambios en subdepartment.
		if (hasTrackersForEntity(pCommits, Entity.SubDepartment)) {
			//Departamentos
			if (!entitiesToCache.contains(Entity.Department)) {
				// SubDepartment and Department changes each pull in their parent level only:
				// subdepartments need departments, and departments need department groups.
				entitiesToCache.add(Entity.Department);
			}
		}
		//Cambios en department.
		if (hasTrackersForEntity(pCommits, Entity.Department)) {
			//Grupos de departamento
			if (!entitiesToCache.contains(Entity.DepartmentGroup)) {
				entitiesToCache.add(Entity.DepartmentGroup);
			}
		}
		//Cambios en product.
		if (hasTrackersForEntity(pCommits, Entity.Product)) {
			//Departamentos
			if (!entitiesToCache.contains(Entity.Department)) {
				// A Product change pulls in the widest set, twelve entities, from departments
				// through matrices to taxes and product codes.
				entitiesToCache.add(Entity.Department);
			}
			//Subdepartamentos
			if (!entitiesToCache.contains(Entity.SubDepartment)) {
				entitiesToCache.add(Entity.SubDepartment);
			}
			//Sistemas de venta
			if (!entitiesToCache.contains(Entity.BusinessSource)) {
				entitiesToCache.add(Entity.BusinessSource);
			}
			//Packs
			if (!entitiesToCache.contains(Entity.Pack)) {
				entitiesToCache.add(Entity.Pack);
			}
			//Grupos de producción
			if (!entitiesToCache.contains(Entity.Production)) {
				entitiesToCache.add(Entity.Production);
			}
			//Comandas
			if (!entitiesToCache.contains(Entity.Order)) {
				entitiesToCache.add(Entity.Order);
			}
			//Alérgenos
			if (!entitiesToCache.contains(Entity.Allergen)) {
				entitiesToCache.add(Entity.Allergen);
			}
			//Modificadores
			if (!entitiesToCache.contains(Entity.Modifier)) {
				entitiesToCache.add(Entity.Modifier);
			}
			//Clasificaciones
			if (!entitiesToCache.contains(Entity.Classification)) {
				entitiesToCache.add(Entity.Classification);
			}
			//Matrices
			if (!entitiesToCache.contains(Entity.Matrix)) {
				entitiesToCache.add(Entity.Matrix);
			}
			//IVAs
			if (!entitiesToCache.contains(Entity.Tax)) {
				entitiesToCache.add(Entity.Tax);
			}
			//Códigos de producto
			if (!entitiesToCache.contains(Entity.Product)) {
				// Entity.Product is resolved by cacheEntityNeededData to getProductCodes, which
				// fills productCodes.
				entitiesToCache.add(Entity.Product);
			}
		}
		//Cambios en tips.
		if (hasTrackersForEntity(pCommits, Entity.Tips)) {
			//Métodos de pago
			if (!entitiesToCache.contains(Entity.PaymentMethod)) {
				// Tip changes need only the payment methods.
				entitiesToCache.add(Entity.PaymentMethod);
			}
		}

		// Across all branches at most sixteen distinct entities can be listed, which bounds the
		// number of sequential requests.
		if (entitiesToCache.size() > 0) {
			// Starts the chain at index 0; the wrapper only forwards the final result, so a null
			// pCallback is tolerated.
			cacheResolvedEntities(0, new cDownloadSkeleton.IProcessDataCallback() {
				@Override
				public void completed(boolean OK) {
					if (pCallback != null) {
						pCallback.completed(OK);
					}
				}
			});
		} else {
			// Nothing to download: completion is reported as success at once, without any request.
			if (pCallback != null) {
				pCallback.completed(true);
			}
		}
	}

	/**
	 * Dispatches one entity to its download method and forwards that method's result to pCallback.
	 * Entity names and cache fields do not always match: Department fills departmentCodes,
	 * Production fills productionGroups and Product fills productCodes.
	 */
	public static void cacheEntityNeededData(Entity pEntity, final cDownloadSkeleton.IProcessDataCallback pCallback) {
		// Entity is an enum, so the bare case labels select by constant.
		switch (pEntity) {
			case PriceLevel:
				getPriceLevels(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Discount:
				getDiscounts(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case DepartmentGroup:
				getDepartmentGroups(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Department:
				getDepartments(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case SubDepartment:
				getSubDepartments(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case BusinessSource:
				getBusinessSources(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Tax:
				getTaxes(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Production:
				getProductionGroups(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Allergen:
				getAllergens(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Order:
				getOrders(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case PaymentMethod:
				getPaymentMethods(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Modifier:
				getModifiers(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Pack:
				getPacks(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Classification:
				getClassifications(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Matrix:
				getMatrix(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			case Product:
				getProductCodes(new cDownloadSkeleton.IProcessDataCallback() {
					@Override
					public void completed(boolean OK) {
						if (pCallback != null) {
							pCallback.completed(OK);
						}
					}
				});
				break;
			// Every entity cacheAllNeededData can list has a case above; any other entity starts
			// no request, and pCallback is not called.
			default:
				break;
		}
	}

	/**
	 * Downloads entitiesToCache from pIdx to the end, one request at a time, chaining through
	 * callbacks instead of a loop so each download starts only after the previous one reports.
	 * Example with three entries: index 0 succeeds and calls index 1, index 1 fails, so pCallback
	 * gets false and index 2 is never requested.
	 */
	public static void cacheResolvedEntities(final int pIdx, final cDownloadSkeleton.IProcessDataCallback pCallback) {
		// Past the end of the list, including an empty list at index 0, the chain finishes with
		// success.
		if (entitiesToCache.size() <= pIdx) {
			if (pCallback != null) {
				pCallback.completed(true);
			}
			return;
		}
		// If a request calls back on the same thread, each step nests one call deeper; the bound
		// of sixteen entries keeps that depth small.
		cacheEntityNeededData(entitiesToCache.get(pIdx), new cDownloadSkeleton.IProcessDataCallback() {
			@Override
			public void completed(boolean OK) {
				if (OK) {
					cacheResolvedEntities(pIdx+1, pCallback);
				} else if (pCallback != null) {
					pCallback.completed(false);
				}
			}
		});
	}

	/**
	 * Resets every cached array to null but leaves entitiesToCache as it is.
	 */
	public static void clearCache() {
		priceLevels = null;
		taxes = null;
		productCodes = null;
		departmentCodes = null;
		packs = null;
		productionGroups = null;
		orders = null;
		allergens = null;
		modifiers = null;
		classifications = null;
		matrix = null;
		paymentMethods = null;
		discounts = null;
		departmentGroups = null;
		subDepartments = null;
		businessSources = null;
	}

	/**
	 * Each getX method below follows one pattern. It builds the request and attaches a callback
	 * that, on Successful, stores the cast response in its static field and reports true, or on
	 * any other status reports false. It then starts the request with run().
	 */
	public static void getAllergens(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		// Unlike the other requests, this one is built without the selected company.
		cRestfulGetAllergens myRequest = new cRestfulGetAllergens();

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					// The field is written before pCallback runs, so the next step of a chain
					// already sees the new array.
					cDownloadCache.allergens = (cAllergen[]) response;
					if (pCallback != null) {
						pCallback.completed(true);
					}
					return;
				}
				// Any non-Successful status lands here, leaving allergens with whatever it held
				// before.
				if (pCallback != null) {
					pCallback.completed(false);
				}
			}

			// Step notifications are ignored; only the final result matters to the chain.
			@Override
			public void onStep(String stepName) {}
		}).run();
	}

	public static void getBusinessSources(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetBusinessSources myRequest;

		// Scoped to cCloudCommon.getSelectedCompany(), which is read when the request is built, so
		// the company must be selected before the download starts.
		myRequest = new cRestfulGetBusinessSources(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				// The cast assumes the request hands back a cBusinessSource array on success.
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.businessSources = (cBusinessSource[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getClassifications(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		cRestfulGetClassificationsReduced myRequest;

		myRequest = new cRestfulGetClassificationsReduced(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.classifications = (cClassificationReduced[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getDepartmentGroups(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetDepartmentGroups myRequest;

		myRequest = new cRestfulGetDepartmentGroups(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.departmentGroups = (cDepartmentGroup[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getDepartments(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetDepartmentCodes myRequest;

		// Department entities are fetched as department codes and kept in departmentCodes.
		myRequest = new cRestfulGetDepartmentCodes(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.departmentCodes = (cDepartmentCode[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getDiscounts(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetDiscounts myRequest;

		myRequest = new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.discounts = (cDiscount[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getMatrix(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		cRestfulGetMatrixReduced myRequest;

		myRequest = new cRestfulGetMatrixReduced(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					// matrix holds reduced records, as do packs, orders, modifiers and
					// classifications from their reduced requests.
					cDownloadCache.matrix = (cMatrixReduced[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getModifiers(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		cRestfulGetModifiersReduced myRequest;

		myRequest = new cRestfulGetModifiersReduced(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.modifiers = (cModifierReduced[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getOrders(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetOrdersReduced myRequest;

		myRequest = new cRestfulGetOrdersReduced(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.orders = (cOrderReduced[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getPacks(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		cRestfulGetPacksReduced myRequest;

		myRequest = new cRestfulGetPacksReduced(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.packs = (cPackReduced[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getPaymentMethods(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetPaymentMethods myRequest;

		myRequest = new cRestfulGetPaymentMethods(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.paymentMethods = (cPaymentMethod[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getPriceLevels(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		cRestfulGetPriceLevels myRequest;

		myRequest = new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					// priceLevels is the array most runs refill, since Supplier, Customer,
					// ServiceKind, Zone and PriceLevelProduct changes all list PriceLevel.
					cDownloadCache.priceLevels = (cPriceLevel[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getProductCodes(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetProductCodes myRequest;

		myRequest = new cRestfulGetProductCodes(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					// Reached for Entity.Product; product codes are the only product data this
					// cache keeps.
					cDownloadCache.productCodes = (cProductCode[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getProductionGroups(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetProductions myRequest;

		myRequest = new cRestfulGetProductions(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					// Production entities are stored in this field.
					cDownloadCache.productionGroups = (cProduction[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getSubDepartments(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetSubDepartments myRequest;

		myRequest = new cRestfulGetSubDepartments(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					cDownloadCache.subDepartments = (cSubDepartment[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	public static void getTaxes(final cDownloadSkeleton.IProcessDataCallback pCallback) {
		final cRestfulGetTaxes myRequest;

		myRequest = new cRestfulGetTaxes(cCloudCommon.getSelectedCompany());

		myRequest.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object response) {
				if (result == cRestfulBase.RequestResultStatus.Successful) {
					// taxes is refilled for PriceLevel, PriceLevelProduct and Product changes.
					cDownloadCache.taxes = (cTax[])response;
					if (pCallback!=null)
						pCallback.completed(true);
					return;
				}
				if (pCallback!=null)
					pCallback.completed(false);
			}

			@Override
			public void onStep(String stepName) {
			}
		}).run();
	}

	//region Trackers
	public static boolean hasTrackersForEntity(cCommit[] pCommits, Entity pEntity) {
		// Returns true on the first tracker whose entity equals pEntity, scanning commits in
		// order. A null pCommits, an empty array, or commits whose elementsCommit is null all give
		// false.
		if (pCommits != null) {
			for (cCommit myCommit : pCommits) {
				// Commits without a tracker array are skipped rather than ending the scan.
				if (myCommit.elementsCommit != null) {
					for (cTracker myTracker : myCommit.elementsCommit) {
						// Enum constants compare by identity, so == is enough here.
						if (myTracker.getEntity() == pEntity) {
							return true;
						}
					}
				}
			}
		}
		// cacheAllNeededData makes ten calls here, one per checked entity, and each call rescans
		// all commits from the start.
		return false;
	}
	//endregion
}
