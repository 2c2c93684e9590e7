/*
 * Routes one queued message to a model group application and fans it out to the models in that
 * group. A message with no target, or with pre-process set to "general", first runs through the
 * GENERAL application, and its header is re-parsed afterwards. The target then selects a model
 * group from the provider container, and the group's MODEL_GROUP application pre-processes the
 * message. Clones are then queued on the shared model message handler, one per model and message.
 * Replies from models that require one are passed back to the group application to build the final
 * answer, which returns through the queue item.
 */
package PrireDex.PeakPerformance.Framework.Application;

import PrireDex.PeakPerformance.API.AbstractObjectMessage;
import PrireDex.PeakPerformance.Application.IApplicationGenerationRule;
import PrireDex.PeakPerformance.Application.IModel;
import PrireDex.PeakPerformance.Application.IModelGroup;
import PrireDex.PeakPerformance.Application.IPeakPerformanceApplication;
import PrireDex.PeakPerformance.Application.IPeakPerformanceWorker;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.ContextService.IMessageService;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.Message.AbstractMessageHandler;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.WorkerThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is model group worker for Model Group application.<br>
 * It plays general input role and message distributer.<br>
 */
public class ModelGroupWorker extends AbstractPeakPerformanceWorker {
	/**
	 * This is the shared queue for the per-model clones. The same handler also supplies the
	 * per-application figures merged in getPerformance.
	 */
	private final AbstractMessageHandler modelMessageHandler;
	/**
	 * Resolves a target to the model group whose name selects the MODEL_GROUP application and
	 * whose model list drives the fan-out.
	 */
	private final IModelProviderContainer modelProviderContainer;

	public ModelGroupWorker(final String p_applicationName, final IApplicationGenerationRule p_applicationGenerationRule,
			final String p_workerName, final WorkerThreadPool p_workerThreadPool,
			final IMessageService p_messageService, final boolean p_usingKey, final IModelProviderContainer p_modelProvider,
			final AbstractMessageHandler p_modelMessageHaandler) {
		super(p_applicationName, p_applicationGenerationRule, p_workerName, p_workerThreadPool, p_messageService, p_usingKey);
		modelMessageHandler = p_modelMessageHaandler;
		modelProviderContainer = p_modelProvider;
	}

	@Override
	public void execute(final AbstractQueueItem p_queueItem) {
		IPeakPerformanceApplication l_application = null;
		String l_target = null;
		String l_preProcess = null;
		AbstractObjectMessage l_objectMessage = null;

		l_objectMessage = p_queueItem.getObjectMessage();
		l_target = l_objectMessage.getTarget();
		l_preProcess = l_objectMessage.getPreProcess();
		try {
			// Because of the trim here, a whitespace-only target also takes this path, while the
			// later empty check does not trim.
			if (l_target == null || l_target.trim().equals("") || "general".equals(l_preProcess)) {
				l_application = this.getApplication(p_queueItem.getEqpId(), "GENERAL", "PeakPerformance");
				l_objectMessage.setData("WorkerType", IPeakPerformanceWorker.WorkerType.GENERAL.name());
				if (l_application == null) {
					final String l_errorMessage = "GENERAL(PeakPerformance) is not found. Check PeakPerformance Configuration.";
					Trace.writeLog("ModelGroupWorker", "execute", l_errorMessage, (short) 10);
					l_objectMessage.setErrorCode(100);
					l_objectMessage.setErrorMessage(l_errorMessage);

					// Unlike the other not-found errors, this one returns at once and is replied
					// only when the message asks for a reply.
					if (l_objectMessage.isReply()) {
						p_queueItem.reply(l_objectMessage);
					}
					return;
				} else {
					// After this call the header is re-parsed and the target re-read, so a target
					// written by the GENERAL application is the one used for routing below.
					l_application.execute(l_objectMessage, true);
					l_objectMessage.parseHeader();
					l_target = l_objectMessage.getTarget();
				}
			}
			// Model routing runs when no GENERAL application ran, or when it ran but left the
			// message without the reply flag. If it set the flag, routing is skipped and the
			// message is replied as is at the end.
			if (l_application == null || l_objectMessage.isReply() == false) {
				if (l_target == null || l_target.equals("")) {
					final String l_errorMessage = "Target is not found. Check target information";
					Trace.writeLog("ModelGroupWorker", "execute", l_errorMessage, (short) 10);
					l_objectMessage.setErrorCode(100);
					l_objectMessage.setErrorMessage(l_errorMessage);

					p_queueItem.reply(l_objectMessage);
					return;
				}

				// target에 따른 model group을 설정한다.
				final IModelGroup l_modelGroup = modelProviderContainer.getModelNameList(l_target);
				String l_modelName = null;

				// This overwrites the GENERAL tag set above, so messages reaching the models carry
				// MODEL_GROUP as the worker type.
				l_objectMessage.setData("WorkerType", this.getWorkerType().name());
				// Application을 Load한다.
				if (l_modelGroup != null) {
					l_modelName = l_modelGroup.getModelName();
					l_objectMessage.setData("MODEL_GROUP_NAME", l_modelName);
				}
				// A missing group leaves the name null, so an unknown target falls into the same
				// not-found error as a group with no application.
				if (l_modelName != null && l_modelName.equals("") == false) {
					l_application = this.getApplication(p_queueItem.getEqpId(), "MODEL_GROUP", l_modelName);
					if (l_application != null) {
						List<AbstractObjectMessage> l_listMessages = null;

						// A null list means the original message itself is fanned out, unless the
						// group application marked it for reply.
						l_listMessages = l_application.executes(l_objectMessage);
						if (l_listMessages == null) {
							if (l_objectMessage.isReply() == false) {
								final ArrayList<ModelQueueItem> l_replied = new ArrayList<ModelQueueItem>();

								// model group에 속한 model들을 call한다.
								l_target = l_objectMessage.getTarget();
								// The target is re-read after executes, so the model list follows
								// whatever target the message now holds.
								for (final IModel l_model : l_modelGroup.getModelList(l_target)) {
									final ModelQueueItem l_queueItem = new ModelQueueItem();
									// Each model gets its own clone, so the per-model target and
									// model names are set on a separate object for each model.
									AbstractObjectMessage l_message = (AbstractObjectMessage) l_objectMessage.clone();

									// 관련 정보만을 재지정한다.
									l_message.setTarget(l_model.getModelName());
									l_message.setBaseModelName(l_model.getBaseModelName());
									l_message.setConfigModelName(l_model.getConfigModelName());

									l_queueItem.setObjectMessage(l_message);
									modelMessageHandler.putMessage(l_queueItem);

									// Only models flagged as requiring a reply contribute to the
									// list handed to the group application; the others are queued
									// and not read back.
									if (l_model.isRequiredReply()) {
										l_replied.add(l_queueItem);
									}
								}

								if (l_replied.size() > 0) {
									final ArrayList<AbstractObjectMessage> l_repliedMessage = new ArrayList<AbstractObjectMessage>();
									for (final ModelQueueItem l_modeQueueItem : l_replied) {
										final AbstractObjectMessage l_message = l_modeQueueItem.getRepliedMessage();
										l_repliedMessage.add(l_message);
									}
									// The group application combines the replied messages into one
									// result, which replaces the message sent back to the caller.
									final AbstractObjectMessage l_tempObjectMessage = l_application.execute(l_repliedMessage);
									if (l_tempObjectMessage != null) {
										l_objectMessage = l_tempObjectMessage;
									} else {
										// A null combined result keeps the original message and
										// marks it with code 200 at log level 20, distinct from
										// the code 100 not-found errors.
										final String l_errorMessage = "No the replied object message.";
										Trace.writeLog("ModelGroupWorker", "execute", l_errorMessage, (short) 20);
										l_objectMessage.setErrorCode(200);
										l_objectMessage.setErrorMessage(l_errorMessage);
									}
								}
							}
						} else {
							final ArrayList<ModelQueueItem> l_replied = new ArrayList<ModelQueueItem>();

							l_target = l_objectMessage.getTarget();
							for (final IModel l_model : l_modelGroup.getModelList(l_target)) {
								// Every returned message goes to every model. For example, 2
								// models and 3 returned messages queue 6 items, each tagged with
								// its model's names.
								for (final AbstractObjectMessage l_tempMessage : l_listMessages) {
									final ModelQueueItem l_queueItem = new ModelQueueItem();
									final AbstractObjectMessage l_message = (AbstractObjectMessage) l_tempMessage.clone();

									l_message.setTarget(l_model.getModelName());
									l_message.setBaseModelName(l_model.getBaseModelName());
									l_message.setConfigModelName(l_model.getConfigModelName());

									l_queueItem.setObjectMessage(l_message);
									modelMessageHandler.putMessage(l_queueItem);

									if (l_model.isRequiredReply()) {
										l_replied.add(l_queueItem);
									}
								}
							}

							if (l_replied.size() > 0) {
								final ArrayList<AbstractObjectMessage> l_repliedMessage = new ArrayList<AbstractObjectMessage>();
								for (final ModelQueueItem l_modeQueueItem : l_replied) {
									final AbstractObjectMessage l_message = l_modeQueueItem.getRepliedMessage();
									l_repliedMessage.add(l_message);
								}
								final AbstractObjectMessage l_tempObjectMessage = l_application.execute(l_repliedMessage);
								if (l_tempObjectMessage != null) {
									l_objectMessage = l_tempObjectMessage;
								} else {
									final String l_errorMessage = "No the replied object message.";
									Trace.writeLog("ModelGroupWorker", "execute", l_errorMessage, (short) 20);
									l_objectMessage.setErrorCode(200);
									l_objectMessage.setErrorMessage(l_errorMessage);
								}
							}
						}
					} else {
						final String l_errorMessage = "No Model Group. Application is not found. Check PeakPerformance Configuration.";
						Trace.writeLog("ModelGroupWorker", "execute", l_errorMessage, (short) 10);
						l_objectMessage.setErrorCode(100);
						l_objectMessage.setErrorMessage(l_errorMessage);
					}
				} else {
					final String l_errorMessage = "No Model Group. Application is not found. Check PeakPerformance Configuration.";
					Trace.writeLog("ModelGroupWorker", "execute", l_errorMessage, (short) 10);
					l_objectMessage.setErrorCode(100);
					l_objectMessage.setErrorMessage(l_errorMessage);
				}
			}
			// This is the single reply point for all routing outcomes, so the not-found errors set
			// above go out only when the message asks for a reply.
			if (l_objectMessage != null && l_objectMessage.isReply()) {
				p_queueItem.reply(l_objectMessage);
			}
		} catch (final PeakPerformanceException ppe) {
			Trace.writeLog("ModelGroupWorker", "execute", StringHandler.getStackTrace(ppe), (short) 10);
			l_objectMessage.setErrorCode(100);
			l_objectMessage.setErrorMessage(ppe.getMessage());
			p_queueItem.reply(l_objectMessage);
		} catch (final Exception e) {
			Trace.writeLog("ModelGroupWorker", "execute", StringHandler.getStackTrace(e), (short) 10);
			if (l_objectMessage != null) {
				l_objectMessage.setErrorCode(100);
				l_objectMessage.setErrorMessage(e.getMessage() == null ? e.toString() : e.getMessage());
				p_queueItem.reply(l_objectMessage);
			}
		}
	}

	@Override
	public Map<String, Object> getPerformance() {
		// Swaps in a fresh map and returns the old one with the model handler's figures merged in,
		// so each call reports what was collected since the previous call.
		final Map<String, Object> l_new = new HashMap<String, Object>();
		final Map<String, Object> l_result = monitoringInfos;

		l_result.putAll(modelMessageHandler.getApplicationPerformance());
		monitoringInfos = (HashMap<String, Object>) l_new;
		return l_result;
	}

	@Override
	public IPeakPerformanceWorker.WorkerType getWorkerType() {
		return IPeakPerformanceWorker.WorkerType.MODEL_GROUP;
	}
}
