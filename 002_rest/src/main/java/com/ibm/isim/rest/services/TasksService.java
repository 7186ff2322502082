/*
 * A JAX-RS resource that answers GET tasks/me/{category} with the tasks the current user may view
 * in one application category. The category path string is first mapped to a TaskCategory, and a
 * string that matches none produces a 404 error. The security service, obtained once when the
 * resource is constructed, supplies the viewable tasks. A TaskBeanFactory built with the request
 * locale then turns each task into a response bean, keeping the order the service returned. Any
 * RestException or other exception is logged and converted into a localized error response instead
 * of propagating to the container.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.TaskBeanFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.model.IViewableTask;
import com.ibm.isim.services.api.model.TaskCategory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("tasks")
@Api
public class TasksService {

	/**
	 * Used both as the logger name and as the class label passed to the exception logging calls in
	 * getCurrentTasks.
	 */
	private final static String CLASSNAME = TasksService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	/**
	 * Resolved once per resource instance in the constructor and then shared by every request that
	 * instance serves for the viewable-task lookup.
	 */
	private ISecurityService securityService;
	
	public TasksService() {
		// The service is looked up through the project's OSGi ServiceLoader helper rather than
		// injected, so construction itself triggers the lookup.
		securityService = ServiceLoader.load(ISecurityService.class);
	}

	/**
	 * These Swagger annotations only document the endpoint; the example below shows the response
	 * shape, an array of objects whose _id is the task identifier and whose _attributes hold
	 * isCustom and category.
	 */
	@GET
	@Path("me/{category}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
			value = "Task Search", 
			notes = "Returns a list of tasks that can be performed by the currently logged in user.",
			tags = "Search"
			)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", 
					examples = @Example({
						// The sample response is for the servicecenter category, so every entry
						// carries that category value.
						@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = 
"[\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_CHANGE_PASSWORD\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_CHANGE_PASSWORD_FOR_MYSELF\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_DELEGATION_SCHEDULE\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MANAGE_MY_ACCESS\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MANAGE_MY_ACTIVITY\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MANAGE_MY_PROFILE\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MANAGE_OTHERS_ACCESS\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MANAGE_OTHERS_PROFILE\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MODIFY_ACCESS\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MODIFY_ACCESS_FOR_MYSELF\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MODIFY_PROFILE\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_MODIFY_PROFILE_FOR_MYSELF\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_REQUEST_ACCESS\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_REQUEST_ACCESS_FOR_MYSELF\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_VIEW_ACCESS\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_VIEW_ACCESS_FOR_MYSELF\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_VIEW_PROFILE\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_VIEW_PROFILE_FOR_MYSELF\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_VIEW_REQUEST_STATUS\"\r\n" + 
"   },\r\n" + 
"   {\r\n" + 
"      \"_attributes\": {\r\n" + 
"         \"isCustom\": false,\r\n" + 
"         \"category\": \"servicecenter\"\r\n" + 
"      },\r\n" + 
"      \"_id\": \"SVCENTER_VIEW_TODO_LIST\"\r\n" + 
"   }\r\n" + 
"]")
					}))
			})
	public Response getCurrentTasks(@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Identifies the application that is currently being accessed by user. "
					+ "Valid values are console, selfservice, and servicecenter.") @PathParam("category") String category) {
		// Each of the three paths below (success, RestException, any other exception) assigns this
		// before the single return, so the method never returns it as null.
		Response response = null;
		try {
			//get the task category for the specified category string
			TaskCategory cat = TaskCategory.getTaskCategory(category);
			// A null result means the string matched no known category; for example, tasks/me/foo
			// ends here with a 404 carrying the message key and the raw value "foo" as its
			// argument.
			if (cat == null)
				throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.request.INVALID_CATEGORY_PARAM", category);
			//get the viewable tasks for the specified category
			List<IViewableTask> viewableTasks = securityService.getViewableTasks(cat);
			//create the model representations for the viewable tasks
			List<Object> beans = new ArrayList<>();
			// One factory per request, built from the client's locale, so every bean in this
			// response is created for the same locale.
			TaskBeanFactory factory = new TaskBeanFactory(httpRequest.getLocale());
			// An empty list of viewable tasks leaves beans empty and still yields status 200 with
			// an empty list, not an error.
			for (IViewableTask task : viewableTasks) {
				beans.add(factory.create(task));
			}
			//return the response containing the viewable task beans
			response = Response.ok().entity(beans).build();
		} catch (RestException re) {
			// The RestException already carries its HTTP status, such as the 404 above; it is
			// logged with the method name, then turned into a response for the request locale.
			re.logException(LOGGER, CLASSNAME, "getCurrentTasks()");
			response = re.getResponse(httpRequest.getLocale());
		} catch (Exception aex)	 {
			// Any unexpected failure, including one thrown by the security service or the factory,
			// is logged through logAppException, whose result supplies a localized error response.
			response = RestException.logAppException(LOGGER, CLASSNAME, "getCurrentTasks()", aex).getResponse(httpRequest.getLocale());
		}
		return response;
	}
}
