/*
 * Fetches image galleries, gallery categories and single images from the cloud through
 * cRestfulBase request objects, and reports each outcome to an iWebImagesAdquired listener through
 * notifyAdquired. Get picks the route: a system gallery when a system id is given, the selected
 * company's gallery when cCloudCommon reports a login, or else a login chain driven by a license
 * code. That chain nests four requests (login, session, store lookup, company gallery), each
 * started from the previous one's success callback. It leaves sessionToken, storeId and companyKey
 * in static fields shared by the whole class and readable through the getters.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetGalleryCategoriesForSystem;
import com.selvorix.cloud.commons.restful.cRestfulGetGalleryForCompany;
import com.selvorix.cloud.commons.restful.cRestfulGetGalleryForSystem;
import com.selvorix.cloud.commons.restful.cRestfulGetImageForCompany;
import com.selvorix.cloud.commons.restful.cRestfulGetImageForSystem;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreForLicense;
import com.selvorix.cloud.commons.restful.cRestfulLogin;
import com.selvorix.cloud.commons.restful.cRestfulSession;
import com.selvorix.cloud.commons.structs.cStore;

public class GetWebImages {	
	/**
	 * Each outcome arrives here: true with the request's result tag on success, or false with
	 * null, which is what every failure path in this class passes.
	 */
	public interface iWebImagesAdquired {
		void AdquiredEvent(boolean exito,Object resultado);
	}
	
	/**
	 * Written by the session step of loginAndLoadStore before the store lookup uses it;
	 * setSessionToken can also replace it from outside.
	 */
	public static String sessionToken;
	/**
	 * Taken from the id of the store returned for the license, and set only once that id is
	 * non-empty.
	 */
	public static String storeId;
	/**
	 * Key of the first company in the looked-up store; the company gallery is then requested with
	 * it.
	 */
	public static String companyKey;
	
	/**
	 * Checks run in a fixed order, so a non-empty systemId wins even when a user is logged in. For
	 * example, an empty systemId, no login and license "ABC" start loginAndLoadStore, while an
	 * empty systemId with no login and no license reports false at once.
	 */
	public static void Get(String systemId, String licenseCode,final iWebImagesAdquired onAdquired) {
		if (pBasics.isNotNullAndEmpty(systemId))
			loadSystemGallery(systemId,onAdquired);
		else {
			if (cCloudCommon.isLogged()) 
				loadSelectedCompanyGallery(onAdquired);
			else
				if (pBasics.isNotNullAndEmpty(licenseCode))
					loginAndLoadStore(licenseCode,onAdquired);
				else
					notifyAdquired(onAdquired,false,null);
		}
	}
	
	public static void GetCategories(int language,final iWebImagesAdquired onAdquired) {//By now we ignore the language parameter
		loadGalleryCategories(onAdquired);
	}

	/**
	 * A global image comes from the system endpoint; a company image uses the logged-in session
	 * when cCloudCommon reports one, otherwise a request set up with the LIMAGES login kind.
	 */
	public static void GetImage(boolean global,String ID,final iWebImagesAdquired onAdquired) {
		if (global) 			
			loadSystemImage(ID,onAdquired);
		else
			if (cCloudCommon.isLogged())
				loadCompanyImage(ID,onAdquired);
			else
				loadCompanyImageWithLogin(ID,onAdquired);
	}
	
	public static String getCompanyKey() {return GetWebImages.companyKey;}
	public static String getSessionToken() {return GetWebImages.sessionToken;}	
	
	public static void setCompanyKey(String companyKey) {GetWebImages.companyKey=companyKey;}
	public static void setSessionToken(String sessionToken) {GetWebImages.sessionToken=sessionToken;}
	public static void setStoreId(String storeId) {GetWebImages.storeId=storeId;}
	
	/**
	 * Lets outside code ask for a company gallery with a token it already holds, using the same
	 * setup the login chain uses.
	 */
	public static void getGalleryForCompany(String companyKey,String sessionToken,final iWebImagesAdquired onAdquired) {
		loadCompanyGalleryWithToken(companyKey,sessionToken,onAdquired);
	}
	
	/**
	 * Delivers an outside result through notifyAdquired, so a null listener is skipped in the same
	 * way.
	 */
	public static void relayResult(final iWebImagesAdquired onAdquired,boolean result,Object object) {
		notifyAdquired(onAdquired,result,object);
	}
	
	public static void getGalleryForSystem(String systemToken,final iWebImagesAdquired onAdquired) {
		loadSystemGallery(systemToken,onAdquired);
	}
	
	/**
	 * On any failed step, or a missing store, store id or company, the listener gets false and the
	 * chain stops. The store is the one returned for the license.
	 */
	public static void loginAndLoadStore(String license,final iWebImagesAdquired onAdquired) {
		//Login
		cRestfulBase restfulLogin = new cRestfulLogin(pSecureVault.decrypt(cCloudCommon.getAgnosticUser()),pSecureVault.decrypt(cCloudCommon.getAgnosticPassword()));
		// Every request here that does not reuse a logged-in session carries the LIMAGES login
		// kind; only loadCompanyImage and loadCompanyGallery leave it out.
		restfulLogin.setLOGINKIND("LIMAGES");
		// A final copy that the nested store-lookup callback captures.
		final String internalLicense = license;
		restfulLogin.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result,Object _oTag) {
				switch (result) {
				case Successful:
					// The login result tag is cast to String and passed, with the decrypted user,
					// to the session request.
					cRestfulBase restfulSession = new cRestfulSession(pSecureVault.decrypt(cCloudCommon.getAgnosticUser()),(String) _oTag);
					restfulSession.setLOGINKIND("LIMAGES");
					restfulSession.setRequestCallback(new cRestfulBase.RequestCallback() {						
						@Override
						public void onStep(String info) {}
						@Override
						public void onFinished(Object source,cRestfulBase.RequestResultStatus result,Object _oTag) {
							switch (result) {
							case Successful:
								// Stored before the store lookup so both that request and the
								// later gallery call use the same token.
								sessionToken = (String) _oTag;
								//Then, get the store id for the license passed
								cRestfulBase restfulGSTR = new cRestfulGetStoreForLicense(internalLicense);
								restfulGSTR.setTOKEN(sessionToken);
								restfulGSTR.setRequestCallback(new cRestfulBase.RequestCallback() {
									@Override
									public void onStep(String info) {}
									@Override
									public void onFinished(Object source,cRestfulBase.RequestResultStatus result,Object _oTag) {
										switch (result) {
										case Successful:
											// Four cases end in false here: a null tag, a store
											// with a null or empty id, a null companies array, and
											// an empty one.
											if (_oTag==null) {
												notifyAdquired(onAdquired,false,null);
											} else {
												cStore infoStore = (cStore) _oTag;
												if (!pBasics.isNotNullAndEmpty(infoStore.id)) {
													notifyAdquired(onAdquired,false,null);
												} else {													
													storeId = infoStore.id;
													if (infoStore.companies==null)
														notifyAdquired(onAdquired,false,null);
													else {
														if (infoStore.companies.length>0) {
															 // Only the first company counts; a store with
															 // companies [A, B] loads A's gallery, and B is
															 // ignored.
															 cStore.cCompany bufferCompany = infoStore.companies[0];
															 companyKey = bufferCompany.key;											 
															 loadCompanyGalleryWithToken(bufferCompany.key,sessionToken,onAdquired);												
														} else {
															notifyAdquired(onAdquired,false,null);
														}
													}
												}
											}
											break;
										default:
											notifyAdquired(onAdquired,false,null);
											break;
										}
									}
								});
								// The lookup starts only after its callback is attached; the same
								// order holds for the session and login requests below.
								restfulGSTR.run();
								break;
							default:
								notifyAdquired(onAdquired,false,null);
								break;
							}
						}
					});
					restfulSession.run();
					break;
				default:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulLogin.run();
	}
	
	
	public static void loadSelectedCompanyGallery(final iWebImagesAdquired onAdquired) {
		// The company key comes from cCloudCommon's current selection.
		loadCompanyGallery(cCloudCommon.getSelectedCompany(),onAdquired);		
	}
	
	public static void loadCompanyImage(String ID,final iWebImagesAdquired onAdquired) {
		cRestfulBase restfulResult = new cRestfulGetImageForCompany(ID);
		// The token comes from cCloudCommon, because this path is taken only when a user is logged
		// in.
		restfulResult.setTOKEN(cCloudCommon.getSessionToken());		
		restfulResult.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {
				
			}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result, Object _oTag) {
				switch (result) {
				case Successful:
					notifyAdquired(onAdquired,true,_oTag);
					break;
				case Error:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulResult.run();				
	}
	
	public static void loadCompanyImageWithLogin(String ID,final iWebImagesAdquired onAdquired) {
		cRestfulBase restfulResult = new cRestfulGetImageForCompany(ID);
		restfulResult.setLOGINKIND("LIMAGES");
		restfulResult.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
		restfulResult.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
		// Unlike the logged-in paths, the token is read back from the request object itself, after
		// the reauthenticate fields have been filled with cCloudCommon's credentials.
		restfulResult.setTOKEN(restfulResult.getSessionToken());		
		restfulResult.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {
				
			}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result, Object _oTag) {
				switch (result) {
				case Successful:
					notifyAdquired(onAdquired,true,_oTag);
					break;
				case Error:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulResult.run();				
	}
	
	public static void loadSystemImage(String ID,final iWebImagesAdquired onAdquired) {
		cRestfulBase restfulResult = new cRestfulGetImageForSystem(ID);
		restfulResult.setLOGINKIND("LIMAGES");
		restfulResult.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
		restfulResult.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
		restfulResult.setTOKEN(restfulResult.getSessionToken());		
		restfulResult.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {
				
			}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result, Object _oTag) {
				switch (result) {
				case Successful:
					notifyAdquired(onAdquired,true,_oTag);
					break;
				case Error:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulResult.run();				
	}
	
	/**
	 * Uses the cCloudCommon session token, whereas loadCompanyGalleryWithToken takes the token as
	 * an argument and adds the LIMAGES setup.
	 */
	public static void loadCompanyGallery(String companyKey,final iWebImagesAdquired onAdquired) {
		cRestfulBase restfulResult = new cRestfulGetGalleryForCompany(companyKey);
		restfulResult.setTOKEN(cCloudCommon.getSessionToken());		
		restfulResult.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {
				
			}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result, Object _oTag) {
				switch (result) {
				case Successful:
					notifyAdquired(onAdquired,true,_oTag);
					break;
				case Error:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulResult.run();		
	}
	
	public static void loadCompanyGalleryWithToken(String companyKey,String sessionToken,final iWebImagesAdquired onAdquired) {
		cRestfulBase restfulResult = new cRestfulGetGalleryForCompany(companyKey);
		restfulResult.setLOGINKIND("LIMAGES");
		restfulResult.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
		restfulResult.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
		// The caller's token is used, which is how the login chain passes in the token it just
		// obtained.
		restfulResult.setTOKEN(sessionToken);		
		restfulResult.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {
				
			}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result, Object _oTag) {
				switch (result) {
				case Successful:
					notifyAdquired(onAdquired,true,_oTag);
					break;
				case Error:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulResult.run();
	}
	
	public static void loadSystemGallery(String systemToken,final iWebImagesAdquired onAdquired) {
		cRestfulBase restfulResult = new cRestfulGetGalleryForSystem(systemToken);
		restfulResult.setLOGINKIND("LIMAGES");
		restfulResult.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
		restfulResult.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
		restfulResult.setTOKEN(restfulResult.getSessionToken());		
		restfulResult.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {
				
			}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result, Object _oTag) {
				switch (result) {
				case Successful:
					notifyAdquired(onAdquired,true,_oTag);
					break;
				case Error:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulResult.run();		
	}
	
	/**
	 * Categories come only from the system endpoint, so this path needs no company or license.
	 */
	public static void loadGalleryCategories(final iWebImagesAdquired onAdquired) {
		cRestfulBase restfulResult = new cRestfulGetGalleryCategoriesForSystem();		
		restfulResult.setLOGINKIND("LIMAGES");
		restfulResult.mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
		restfulResult.mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
		restfulResult.setTOKEN(restfulResult.getSessionToken());		
		restfulResult.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String info) {				
			}
			@Override
			public void onFinished(Object source,cRestfulBase.RequestResultStatus result, Object _oTag) {
				switch (result) {
				case Successful:
					notifyAdquired(onAdquired,true,_oTag);
					break;
				case Error:
					notifyAdquired(onAdquired,false,null);
					break;
				}
			}
		});
		restfulResult.run();		
	}
	
	/**
	 * A null listener is allowed, and the result is then dropped without error.
	 */
	public static void notifyAdquired(final iWebImagesAdquired onAdquired,boolean result,Object tag) {
		if (onAdquired==null) return;
		onAdquired.AdquiredEvent(result,tag);
	}
}
